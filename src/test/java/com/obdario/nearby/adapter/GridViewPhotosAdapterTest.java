/*
 * Runs on Robolectric without ScreenTest: it initialises AppSetting and Globals and starts a fresh
 * StubServer for each test. signIn writes a user's id and token into the app's preferences in
 * place of a login screen. The owner uploads two photos through UserAlbumHelper, and a second user
 * then fetches the owner's album with GetUserPhotoAsyntask. GridViewPhotosAdapter is built over
 * the fetched list and checked for count, newest-first order and an inflated cell.
 */
package com.obdario.nearby.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.obdario.common.Globals;
import com.obdario.control.CallBack.EventArges;
import com.obdario.control.init.AppSetting;
import com.obdario.model.entity.DragUserAlbumInfo;
import com.obdario.model.net.entry.UserAlbumHelper;
import com.obdario.nearby.asynctask.GetUserPhotoAsyntask;
import com.obdario.nearby.entity.UserPhoto;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.weihua.tools.SharePreferenceHelp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;
import yueliao.weiling.R;

/**
 * Another user's album: the photos its owner uploaded are fetched from the server, newest first,
 * and the grid shows one thumb per photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridViewPhotosAdapterTest {

    private StubServer server;
    private List<UserPhoto> fetched;

    @Before
    public void startServer() throws Exception {
        AppSetting.init(RuntimeEnvironment.getApplication());
        Globals.init(RuntimeEnvironment.getApplication());
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopping the server after each test lets the next one start its own.
        server.stop();
    }

    private void signIn(Store.User user) {
        // The token is set on the stored user and written, with the id, into the preferences.
        // Requests made after this carry this user's session.
        user.token = "token-of-" + user.userid;
        SharePreferenceHelp help = SharePreferenceHelp.getInstance(AppSetting.ThisApplication);
        help.setStringValue("userid", user.userid);
        help.setStringValue("token", user.token);
    }

    private DragUserAlbumInfo upload(String name, boolean isPrivate) throws Exception {
        // Each upload writes the UTF-8 bytes of its name into a cache file of that name, so the
        // two uploads differ in content.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(name.getBytes("UTF-8"));
        out.close();
        // Empty second argument and the given private flag. A true sender marks success, and the
        // other event object holds the DragUserAlbumInfo whose network URL is compared later.
        EventArges result = UserAlbumHelper.uploadUserAlbum(photo.getPath(), "", isPrivate);
        assertEquals(true, result.getSender());
        return (DragUserAlbumInfo) result.getOtherEventAges();
    }

    @Test
    public void theOwnersUploadedPhotosAreListedNewestFirst() throws Exception {
        Store.User owner = server.store.newUser(null);
        signIn(owner);
        DragUserAlbumInfo first = upload("first.jpg", false);
        // The second photo is marked private, yet the assertions below expect both photos in the
        // list another user fetches.
        DragUserAlbumInfo second = upload("second.jpg", true);
        // Switches the session to a new user, so the album is fetched by someone other than its
        // owner.
        signIn(server.store.newUser(null));

        // Only doAfterAscTask does anything: it keeps the list stored under "resultPhotos".
        GetUserPhotoAsyntask task = new GetUserPhotoAsyntask(new IAscTaskCallBack() {
            @SuppressWarnings("unchecked")
            @Override
            public void doAfterAscTask(int taskID, Map<String, Object> data) {
                fetched = (List<UserPhoto>) data.get("resultPhotos");
            }

            @Override
            public void dobeforeAscTask(int taskID, Map<String, Object> data) {
            }

            @Override
            public void doInAscTask(int taskID, Map<String, Object> data) {
            }

            @Override
            public void doWhenCancelAscTask(int taskID, Map<String, Object> data) {
            }
        });
        // get() blocks until the background part finishes. Idling the main looper then runs what
        // the task posted there, so fetched is set before the adapter is built.
        task.execute(owner.userid, "0", "18", "0").get();
        shadowOf(Looper.getMainLooper()).idle();

        GridViewPhotosAdapter adapter = new GridViewPhotosAdapter(RuntimeEnvironment.getApplication(), fetched);
        assertEquals(2, adapter.getCount());
        // The photo uploaded last is item 0, which shows the list is newest first.
        assertEquals(second.m_icoNetWorkUrl, adapter.getItem(0).getThumb());
        assertEquals(first.m_icoNetWorkUrl, adapter.getItem(1).getThumb());
        // A new GridView serves as parent, and the cell must contain picture_image.
        View cell = adapter.getView(0, null, new GridView(RuntimeEnvironment.getApplication()));
        assertNotNull(cell.findViewById(R.id.picture_image));
    }
}
