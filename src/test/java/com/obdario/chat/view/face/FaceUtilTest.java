/*
 * Checks the conversion between face codes in message text and image spans. getDefaultFaceString
 * turns each known "[/name]" code into an ImageSpan whose source is the name, and GetExplainedOut
 * turns those spans back into the same text. removeEditTextFaceString deletes a whole known code
 * at the caret. App gives these tests the minimal application state they need.
 */
package com.obdario.chat.view.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.obdario.control.init.AppSetting;
import com.obdario.control.init.ApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FaceUtilTest.App.class)
public class FaceUtilTest {

    /** The face code needs only the first steps of the app start (ctx and AppSetting). */
    public static class App extends ApplicationBase {
        @Override
        public void onCreate() {
            ctx = this;
            AppSetting.init(this);
        }
    }

    @Test
    public void faceCodesBecomeImagesAndOtherTextStays() {
        // Holds two known codes, one unknown code, and a tag-like "<b>" that must not be read as
        // markup.
        String message = "hi[/微笑] <b>[/nothing]x[/愉快]";
        Spanned shown = FaceUtil.getDefaultFaceString(message, false);

        // Each known code becomes one U+FFFC object character; the unknown code and "<b>" stay as
        // literal text.
        assertEquals("hi\uFFFC <b>[/nothing]x\uFFFC", shown.toString());
        ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals(2, faces.length);
        // Spans come back in text order, each named by its face.
        assertEquals("微笑", faces[0].getSource());
        assertEquals("愉快", faces[1].getSource());
        // and the input box turns the images back into the same codes
        assertEquals(message, FaceUtil.GetExplainedOut(new SpannableStringBuilder(shown)));
    }

    @Test
    public void aWeChatFaceIsDrawnWithItsPicture() {
        Spanned shown = FaceUtil.getDefaultFaceString("[/愉快]", false);

        ImageSpan face = shown.getSpans(0, shown.length(), ImageSpan.class)[0];
        // The drawable is created from the resource id that GetFace returns for this name as a WX
        // face.
        assertEquals(FaceUtil.GetFace("愉快", FaceUtil.FaceType.WXFace), shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backspaceRemovesAWholeFaceCodeButOnlyOneCharOfAnUnknownOne() {
        EditText input = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        input.setText("ok[/微笑]");
        // Places the caret at the end, where the backspace acts.
        input.setSelection(input.length());
        assertTrue(FaceUtil.removeEditTextFaceString(input, false));
        assertEquals("ok", input.getText().toString());

        input.setText("ok[/nothing]");
        input.setSelection(input.length());
        assertTrue(FaceUtil.removeEditTextFaceString(input, false));
        // An unknown code is not treated as a face, so only its last character, "]", is removed.
        assertEquals("ok[/nothing", input.getText().toString());
    }
}
