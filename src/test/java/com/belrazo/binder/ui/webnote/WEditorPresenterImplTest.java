/*
 * Checks that the web-note presenter uploads an HTML file into a folder of the binder it was
 * initialized with, against the in-process binder SDK server. The upload carries the file's byte
 * size, the width and an optional thumbnail. With a null folder the file goes to the binder root
 * instead. A second binder supplies a folder that does not belong to the presenter's binder;
 * uploading there must create nothing and log an entry carrying errorCode=404.
 */
package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WEditorPresenterImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MxBinderSdk server = SdkFactory.getBinderSdk();

    /**
     * Builds the folder reference from two ids alone: the object id carries the binder id and the
     * id carries the folder id, so nothing is loaded from the server.
     */
    private static BinderFolder folder(String binderId, String folderId) {
        BinderFolder folder = new BinderFolder();
        folder.setObjectId(binderId);
        folder.setId(folderId);
        return folder;
    }

    @Test
    public void createWebFilePutsTheFileIntoTheFolderOfTheBinder() throws Exception {
        // The SDK is a shared singleton, so it is wiped first; otherwise leftover objects would
        // skew listChildren and findObjects.
        server.clear();
        String user = server.createObject(MxBinderSdk.TYPE_USER, null, Collections.singletonMap("access_token", "t"));
        // Signs in with the token given to the user just created, so the objects created below
        // belong to that user.
        server.loginWithAccessToken("t");
        String binder = server.createObject(MxBinderSdk.TYPE_BINDER, user, null);
        String folder = server.createObject("folder", binder, Collections.singletonMap("name", "Notes"));
        String otherBinder = server.createObject(MxBinderSdk.TYPE_BINDER, user, null);
        String otherFolder = server.createObject("folder", otherBinder, null);
        File note = tmp.newFile("draft.html");
        // "<p>Hello</p>" is 12 bytes in UTF-8, which is the size asserted for the uploaded file.
        FileUtils.writeStringToFile(note, "<p>Hello</p>", StandardCharsets.UTF_8);
        File thumb = tmp.newFile("thumb.png");
        FileUtils.writeByteArrayToFile(thumb, new byte[]{1, 2, 3});

        WEditorPresenterImpl presenter = new WEditorPresenterImpl();
        UserBinder userBinder = EntityBase.wrap(user, binder, UserBinder.class);
        presenter.initialize(userBinder);
        presenter.createWebFile(folder(binder, folder), note.getPath(), "Note.html", 800, 600, thumb.getPath());
        // A null folder sends the file to the binder itself, and a null thumbnail path means no
        // thumbnail is attached.
        presenter.createWebFile(null, note.getPath(), "Top.html", 800, 600, null);

        // Exactly one file in the folder and one at the binder root shows that each upload landed
        // only where it was aimed.
        List<String> files = server.listChildren(folder, "file");
        assertEquals(1, files.size());
        assertEquals("Note.html", server.getProperty(files.get(0), "name"));
        assertEquals(12L, server.getProperty(files.get(0), "size"));
        assertEquals(800, server.getProperty(files.get(0), "width"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) server.getProperty(files.get(0), "thumbnail"));
        List<String> top = server.listChildren(binder, "file");
        assertEquals(1, top.size());
        assertEquals("Top.html", server.getProperty(top.get(0), "name"));

        // otherFolder lives in otherBinder, not in the binder the presenter was initialized with,
        // so this upload must fail.
        presenter.createWebFile(folder(binder, otherFolder), note.getPath(), "Lost.html", 800, 600, null);
        assertTrue(server.findObjects("file", "name", "Lost.html").isEmpty());
        // Reads the first entry under the presenter's tag, so the assertion holds only if the two
        // successful uploads logged nothing under it.
        assertTrue(ShadowLog.getLogsForTag("WEditorPresenterImpl").get(0).msg.contains("errorCode=404"));
    }
}
