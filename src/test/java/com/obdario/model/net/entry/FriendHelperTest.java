/*
 * Checks that FriendHelper.getPY turns a name into one uppercase letter: the pinyin initial of its
 * first Chinese character, or the capitalised first Latin letter. It also checks that sorting by
 * that letter alone puts country names in pinyin order.
 */
package com.obdario.model.net.entry;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendHelperTest {

    @Test
    public void theIndexLetterIsTheUppercasePinyinInitialSoNamesSortByPinyin() {
        assertEquals("Z", FriendHelper.getPY("中国"));
        assertEquals("A", FriendHelper.getPY("andorra"));

        // Traced through getPY: 阿根廷 A, 巴西 B, 哈萨克斯坦 H, 日本 R, 中国 Z, which is the order asserted
        // below.
        List<String> names = new ArrayList<String>(Arrays.asList("中国", "日本", "阿根廷", "巴西", "哈萨克斯坦"));
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Only the single initial is compared, so two names with the same initial compare
                // equal. Collections.sort is stable, so such names keep their list order.
                return FriendHelper.getPY(a).compareTo(FriendHelper.getPY(b));
            }
        });
        assertEquals(Arrays.asList("阿根廷", "巴西", "哈萨克斯坦", "日本", "中国"), names);
    }
}
