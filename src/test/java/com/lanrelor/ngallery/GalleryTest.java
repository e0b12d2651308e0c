/*
 * End-to-end Robolectric tests of the gallery vault. Each test opens screens from ToolLauncher, or
 * builds them from the intents earlier screens started, drives them by clicks, and checks files on
 * disk, adapter counts, dialogs and result intents. setUp resets GalleryLauncher's static config
 * by reflection, inits it again with a root under the app's files folder, and grants storage
 * permissions. The helpers at the end cover the shared steps: fromTool and openGrid to enter,
 * openEditor and moveFirst for the editor flow (sharing editIntent), assertVault for the stored
 * file layout, and idleUntil to wait for background work.
 */
package com.lanrelor.ngallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanrelor.ngallery.crypto.FileCipher;
import com.lanrelor.ngallery.glide.ImagePath;
import com.lanrelor.ngallery.glide.PathModelLoader;
import com.lanrelor.ngallery.glide.VideoPath;
import com.lanrelor.ngallery.model.AlbumFile;
import com.lanrelor.ngallery.player.exo.upstream.AppDataSourceFactory;
import com.lanrelor.ngallery.ui.AlbumActivity;
import com.lanrelor.ngallery.ui.CameraActivity;
import com.lanrelor.ngallery.ui.EditGalleryActivity;
import com.lanrelor.ngallery.ui.GalleryActivity;
import com.lanrelor.ngallery.ui.ImportMainActivity;
import com.lanrelor.ngallery.ui.PreviewActivity;
import com.lanrelor.ngallery.ui.VideoPlayActivity;
import com.lanrelor.ngallery.util.ThumbnailHelper;
import com.seltatra.hide.ui.acitivity.MainActivity;
import com.seltatra.hider.feature.ToolLauncher;
import com.seltatra.hider.vault.VaultProvider;
import com.seltatra.hider.vault.guard.GuardHolder;
import com.seltatra.hider.vault.guard.PinStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The gallery vault, from the main screen's tools on: albums, import, grid, preview and
 * player, editor, camera.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * File contents written to disk for imports and vault copies. Later checks compare only their
     * lengths and bytes, through assertVault and direct reads.
     */
    private static final byte[] JPG = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5};
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 6, 7, 8};
    private static final byte[] MP4 = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 9, 10};

    @Before
    public void setUp() throws Exception {
        // GalleryLauncher keeps the first config of the JVM; each test gets its own app folders.
        Field config = GalleryLauncher.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        GalleryLauncher.init(GalleryConfig.builder(RuntimeEnvironment.getApplication()).setRootPath(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "gallery").getPath()).build(),
                VaultProvider.getInstance());
        // Granted up front so the grid and import screens do not stop at a permission request;
        // refusalsAndFailuresEndTheirFlows denies them again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void albumListCreatesAndDeletesAlbums() throws Exception {
        Intent intent = fromTool(0);
        assertEquals(AlbumActivity.class.getName(), intent.getComponent().getClassName());
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView list = albums.findViewById(R.id.recycler_view);
        // The album list loads in the background, and the refresh spinner stopping marks that load
        // as done.
        idleUntil(() -> !((SwipeRefreshLayout) albums.findViewById(R.id.refresh)).isRefreshing());

        albums.findViewById(R.id.ft_add_album).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first confirm has no name typed, so only the empty-name toast is checked. The second
        // confirm, with Trips typed, must create the folder under the root.
        dialog.findViewById(R.id.tv_comfirm_input_album_name).performClick();
        assertEquals(albums.getString(R.string.new_album_alert_album_name_empty), ShadowToast.getTextOfLatestToast());

        albums.findViewById(R.id.ft_add_album).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_album_name)).setText("Trips");
        dialog.findViewById(R.id.tv_comfirm_input_album_name).performClick();
        File trips = new File(GalleryLauncher.getConfig().getRootDir(), "Trips");
        assertTrue(trips.isDirectory());
        idleUntil(() -> rowWith(list, "Trips") != null);

        rowWith(list, "Trips").performLongClick();
        // The long press opens a PopupMenu that the activity keeps in its popupMenu field; the
        // test reads it by reflection to pick delete.
        PopupMenu menu = field(albums, "popupMenu");
        menu.getMenu().performIdentifierAction(R.id.menu_delete_album, 0);
        // Deletion needs this second confirmation. Afterwards the folder is gone and the list
        // holds no albums.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_comfirm_delete_album).performClick();
        assertFalse(trips.exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void importedMediaShowInTheGridPreviewAndPlayer() throws Exception {
        // Three files go into one external-storage folder and are then imported through the file
        // browser, by walking into DCIM/ and trip/ and ticking each file.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/trip");
        File jpg = write(new File(folder, "a.jpg"), JPG);
        File png = write(new File(folder, "b.png"), PNG);
        File mp4 = write(new File(folder, "c.mp4"), MP4);
        GalleryActivity gallery = openGrid();

        gallery.findViewById(R.id.ft_import_video_photo).performClick();
        // The grid starts the import screen. Its result intent is later handed back to the grid
        // with receiveResult, as a real activity result would be.
        Intent importIntent = shadowOf(gallery).getNextStartedActivity();
        ImportMainActivity importer = Robolectric.buildActivity(ImportMainActivity.class, importIntent).setup().get();
        RecyclerView folders = importer.findViewById(R.id.recycler_view);
        idleUntil(() -> rowWith(folders, importer.getString(R.string.gallery_internal_storage)) != null);
        rowWith(folders, importer.getString(R.string.gallery_internal_storage)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment browser = importer.getSupportFragmentManager().findFragmentByTag("list_host_dir_fragment");
        RecyclerView files = browser.getView().findViewById(R.id.rv_content);
        // Folder rows in the browser end in "/", so they are matched as DCIM/ and trip/. idleUntil
        // waits for each listing to load before the click.
        for (String name : new String[]{"DCIM/", "trip/"}) {
            idleUntil(() -> rowWith(files, name) != null);
            rowWith(files, name).performClick();
        }
        for (String name : new String[]{"a.jpg", "b.png", "c.mp4"}) {
            idleUntil(() -> rowWith(files, name) != null);
            rowWith(files, name).performClick();
        }
        browser.getView().findViewById(R.id.confirm_choice).performClick();
        idleUntil(importer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(importer).getResultCode());
        shadowOf(gallery).receiveResult(importIntent, Activity.RESULT_OK, shadowOf(importer).getResultIntent());

        // Vault format in the album, originals gone.
        File album = GalleryLauncher.getConfig().getCameraDir();
        assertFalse(jpg.exists() || png.exists() || mp4.exists());
        assertVault(new File(album, "a.jpg.vlt"), JPG);
        assertVault(new File(album, "c.mp4.vlt"), MP4);

        // The grid lists them, each with a Glide thumbnail request.
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        // Three items for three imports. layout gives the grid a size so it creates its cells
        // before the thumbnail request is read.
        assertEquals(3, grid.getAdapter().getItemCount());
        layout(grid);
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.iv_album_content_image);
        assertNotNull(new DrawableImageViewTarget(thumb).getRequest());
        // Glide knows the vault models; an ImagePath reads as the original bytes.
        ImagePath image = new ImagePath(new File(album, "a.jpg.vlt").getPath());
        assertFalse(Glide.get(gallery).getRegistry().getModelLoaders(image).isEmpty());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // The fetcher is driven by hand with a callback that copies the stream byte by byte and
        // fails the test on any error. The check right after assumes the data arrives before
        // loadData returns.
        new PathModelLoader().buildLoadData(image, 0, 0, new Options()).fetcher.loadData(Priority.NORMAL,
                new DataFetcher.DataCallback<InputStream>() {
                    @Override
                    public void onDataReady(InputStream data) {
                        try {
                            for (int c = data.read(); c >= 0; c = data.read()) {
                                read.write(c);
                            }
                        } catch (java.io.IOException e) {
                            throw new AssertionError(e);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        throw new AssertionError(e);
                    }
                });
        assertArrayEquals(JPG, read.toByteArray());

        // Preview pages through them; the video page plays it from behind the vault header.
        grid.getChildAt(0).performClick();
        Intent previewIntent = shadowOf(gallery).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewIntent).setup().get();
        // The preview opens at the first cell, the one clicked, so its title reads 1/3.
        assertEquals("1/3", ((android.support.v7.widget.Toolbar) preview.findViewById(R.id.toolbar)).getTitle().toString());
        ViewPager pager = preview.findViewById(R.id.preview_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ArrayList<AlbumFile> shown = previewIntent.getParcelableArrayListExtra("PREVIEW_ALBUM_LIST");
        // The video's page index is looked up in the list handed to the preview rather than
        // assumed, so the test does not depend on the order of the three files.
        int video = 0;
        while (shown.get(video).getMediaType() != AlbumFile.TYPE_VIDEO) {
            video++;
        }
        String videoPath = shown.get(video).getPath();
        pager.setCurrentItem(video, false);
        shadowOf(Looper.getMainLooper()).idle();
        // playButton picks the page whose play icon is visible among the pager's laid-out pages,
        // which is the video page just selected.
        playButton(pager).performClick();
        Intent playIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), playIntent.getComponent().getClassName());

        // Opening the vault file through the app's data source returns the original length and
        // leaves the read position just past the header, so the player reads only the media bytes.
        com.google.android.exoplayer2.upstream.DataSource media = new AppDataSourceFactory(preview, "ua", null).createDataSource();
        assertEquals(MP4.length, media.open(Uri.parse(videoPath)));
        assertEquals(FileCipher.HEADER_LENGTH, media.getOffset());
        media.close();
        // Every data source gets media info with a 1000 ms duration and no preparation delay, so
        // the shadow media player has something to report.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, playIntent).setup().get();
        // The activity's player field is read by reflection. The test waits for it to reach
        // STATE_READY, then expects play-when-ready to be on.
        SimpleExoPlayer exo = field(player, "player");
        idleUntil(() -> exo.getPlaybackState() == ExoPlayer.STATE_READY);
        assertTrue(exo.getPlayWhenReady());

        // Deleting from the preview hands the changed index back to the grid.
        shadowOf(preview).clickMenuItem(R.id.menu_preview_delete);
        assertFalse(new File(videoPath).exists());
        assertEquals(2, pager.getAdapter().getCount());
        preview.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(video, (int) shadowOf(preview).getResultIntent().getIntegerArrayListExtra("KEY_EIDTOR_ITEMS").get(0));

        // Moved right away, an imported file keeps the vault format in the other album.
        assertTrue(trips().mkdirs());
        moveFirst(gallery, grid, "Trips");
        assertVault(new File(trips(), "a.jpg.vlt"), JPG);
    }

    @Test
    public void editorMovesExportsAndDeletes() throws Exception {
        File album = GalleryLauncher.getConfig().getCameraDir();
        File trips = new File(GalleryLauncher.getConfig().getRootDir(), "Trips");
        assertTrue(trips.mkdirs());
        // Vault files are made with encryptCopy from plain copies written in the album's parent
        // folder, outside the album, so the grid lists only the .vlt files.
        FileCipher.encryptCopy(write(new File(album.getParentFile(), "x.jpg"), JPG).getPath(), new File(album, "x.jpg.vlt").getPath());
        FileCipher.encryptCopy(write(new File(album.getParentFile(), "y.png"), PNG).getPath(), new File(album, "y.png.vlt").getPath());
        GalleryActivity gallery = openGrid();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);

        // Export gives back the original bytes and keeps the vault copy.
        EditGalleryActivity editor = openEditor(gallery, grid, 0);
        editor.findViewById(R.id.export_media).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(editor::isFinishing);
        assertArrayEquals(JPG, Files.readAllBytes(new File(GalleryLauncher.getConfig().getExportDir(), "x.jpg").toPath()));
        assertTrue(new File(album, "x.jpg.vlt").exists());
        // The editor's result goes back to the grid through editIntent, which openEditor set to
        // the intent the long press started.
        shadowOf(gallery).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The next long press, on the other cell, hands over only that cell checked.
        openEditor(gallery, grid, 1);
        ArrayList<AlbumFile> handed = editIntent.getParcelableArrayListExtra("ARG_ALBUM_FILES");
        assertFalse(handed.get(0).isChecked());
        assertTrue(handed.get(1).isChecked());
        shadowOf(gallery).receiveResult(editIntent, Activity.RESULT_CANCELED, null);

        // Moving into the album the file is in leaves it whole; moving to another album moves it.
        moveFirst(gallery, grid, "main album");
        assertVault(new File(album, "x.jpg.vlt"), JPG);
        moveFirst(gallery, grid, "Trips");
        assertVault(new File(trips, "x.jpg.vlt"), JPG);
        assertFalse(new File(album, "x.jpg.vlt").exists());
        // One cell is left after the move. The editor then deletes it from its delete button with
        // no confirmation dialog, as the immediate file check shows.
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);

        editor = openEditor(gallery, grid, 0);
        editor.findViewById(R.id.delete_media).performClick();
        assertFalse(new File(album, "y.png.vlt").exists());
        shadowOf(gallery).receiveResult(editIntent, Activity.RESULT_OK,
                shadowOf(editor).getResultIntent());
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
    }

    @Test
    public void editorAndMoveKeepSelectionAndFilesRight() throws Exception {
        File album = GalleryLauncher.getConfig().getCameraDir();
        File vault = new File(album, "x.jpg.vlt");
        FileCipher.encryptCopy(write(new File(album.getParentFile(), "x.jpg"), JPG).getPath(), vault.getPath());
        FileCipher.encryptCopy(write(new File(album.getParentFile(), "y.png"), PNG).getPath(), new File(album, "y.png.vlt").getPath());
        GalleryActivity gallery = openGrid();
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getAdapter().getItemCount() == 2);

        // The editor, recreated (a rotation) after its first cell was taken off and the second
        // checked, counts only the second; its taps then count each cell once.
        layout(grid);
        // The long press opens the editor with cell 0 handed over ticked. Tapping 0 unticks it and
        // tapping 1 ticks the other, and then recreate rebuilds the activity.
        grid.getChildAt(0).performLongClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        ActivityController<EditGalleryActivity> editor = Robolectric.buildActivity(EditGalleryActivity.class, intent).setup();
        tapCell(editor.get(), 0);
        tapCell(editor.get(), 1);
        editor.recreate();
        // Starting from 0 off and 1 on, the two taps after recreation leave 0 on and 1 off, so the
        // count shown must be 1.
        tapCell(editor.get(), 0);
        tapCell(editor.get(), 1);
        assertEquals("1", ((TextView) editor.get().findViewById(R.id.tv_selected_imgssss)).getText().toString());
        shadowOf(gallery).receiveResult(intent, Activity.RESULT_CANCELED, null);

        // A move that fails reports it and leaves the file and its thumbnail where they were.
        assertTrue(new File(trips(), "x.jpg.vlt/taken").mkdirs());
        // Writes a thumbnail at the path ThumbnailHelper derives for the vault file, so the test
        // can check the failed move leaves it in place.
        File thumb = write(ThumbnailHelper.getThumbnailFile(GalleryLauncher.getConfig().getThumbnailDir(), vault.getPath()), JPG);
        assertEquals(Activity.RESULT_CANCELED, moveFirst(gallery, grid, "Trips"));
        assertVault(vault, JPG);
        assertTrue(thumb.exists());
    }

    @Test
    public void importChoiceKeepsItsCheckedFilesWhenRecreated() throws Exception {
        // A photo the phone's media index knows, in its folder "DCIM".
        android.content.ContentValues row = new android.content.ContentValues();
        // The row is inserted into MediaStore, and the DATA path it reports is then written with
        // JPG, so a real file backs the entry.
        row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.content.ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        try (android.database.Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            write(new File(c.getString(0)), JPG);
        }
        // EXTRA_KEY_ALBUM_DIR names the album the import writes into, here the camera album.
        ActivityController<ImportMainActivity> importer = Robolectric.buildActivity(ImportMainActivity.class, new Intent()
                .putExtra("EXTRA_KEY_ALBUM_DIR", GalleryLauncher.getConfig().getCameraDir().getPath())).setup();
        RecyclerView folders = importer.get().findViewById(R.id.recycler_view);
        idleUntil(() -> rowWith(folders, "DCIM") != null);
        rowWith(folders, "DCIM").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment tagged fragment_choice holds the media grid, and its first cell is ticked
        // before the activity is recreated.
        RecyclerView cells = importer.get().getSupportFragmentManager().findFragmentByTag("fragment_choice").getView().findViewById(R.id.editor_content);
        layout(cells);
        cells.getChildAt(0).performClick();

        importer.recreate();
        View choice = importer.get().getSupportFragmentManager().findFragmentByTag("fragment_choice").getView();
        // After recreation the new fragment must still count one ticked file, and confirming must
        // import that file.
        assertEquals("1", ((TextView) choice.findViewById(R.id.tv_selected_imgssss)).getText().toString());
        choice.findViewById(R.id.confirm_choice).performClick();
        idleUntil(importer.get()::isFinishing);
        // The camera album starts empty in this test, so its only file is the import.
        assertVault(GalleryLauncher.getConfig().getCameraDir().listFiles()[0], JPG);
    }

    @Test
    public void galleryOpensBeforeInitAndGlideGivesBackItsFiles() throws Exception {
        Field config = GalleryLauncher.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        // Clears both the config and vaultHelper, as if GalleryLauncher.init had never been
        // called.
        ReflectionHelpers.setStaticField(GalleryLauncher.class, "vaultHelper", null);
        // Opened before init, the gallery works in its default folders, and a locked vault still
        // sends the grid to the calculator.
        File album = new File(Environment.getExternalStorageDirectory(), "gallery/main album");
        Intent grid = fromTool(1);
        assertEquals(album.getPath(), grid.getStringExtra("WORK_DIR"));
        // Built but not set up, only to have a Context for setLockEnabled. After release, the grid
        // that is set up next must start the Calculator screen.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, grid).get();
        VaultProvider.getInstance().setLockEnabled(gallery, true);
        VaultProvider.getInstance().release();
        gallery = Robolectric.buildActivity(GalleryActivity.class, grid).setup().get();
        assertEquals(com.seltatra.hider.vault.calculator.Calculator.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        FileCipher.encryptCopy(write(new File(album.getParentFile(), "x.jpg"), JPG).getPath(), new File(album, "x.jpg.vlt").getPath());
        FileCipher.encryptCopy(write(new File(album.getParentFile(), "c.mp4"), MP4).getPath(), new File(album, "c.mp4.vlt").getPath());
        Object[] models = {new ImagePath(new File(album, "x.jpg.vlt").getPath()), new VideoPath(new File(album, "c.mp4.vlt").getPath())};
        // Thumbnail loads of vault images and videos leave no file open behind them.
        com.bumptech.glide.Registry registry = Glide.get(RuntimeEnvironment.getApplication()).getRegistry();
        // Counts this process's open file descriptors under /proc/self/fd before 40 fetches (20
        // rounds over two models). The count may grow by less than 20 afterwards.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            for (Object model : models) {
                DataFetcher<?> fetcher = registry.getModelLoaders(model)
                        .get(0).buildLoadData(model, 0, 0, new Options()).fetcher;
                fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<Object>() {
                    @Override
                    public void onDataReady(Object data) {
                    }

                    @Override
                    public void onLoadFailed(Exception e) {
                        throw new AssertionError(e);
                    }
                });
                // cleanup is called after every fetch, which is what the descriptor count checks.
                fetcher.cleanup();
            }
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 20);
    }

    @Test
    public void cameraCaptureLandsInTheAlbum() throws Exception {
        GalleryActivity gallery = openGrid();
        gallery.findViewById(R.id.ft_take_a_photo).performClick();
        Intent cameraIntent = shadowOf(gallery).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // CameraActivity starts an ACTION_IMAGE_CAPTURE request whose EXTRA_OUTPUT path ends in
        // the name of the path the grid passed as KEY_INPUT_FILE_PATH.
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes the photo where it is told to and answers OK.
        File photo = new File(cameraIntent.getStringExtra("KEY_INPUT_FILE_PATH"));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith(photo.getName()));
        write(photo, JPG);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        idleUntil(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(gallery).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());

        String taken = photo.getName();
        // After the result, the plain photo is gone from the camera album, and the same name with
        // .vlt added holds the vault layout of its bytes.
        assertFalse(new File(GalleryLauncher.getConfig().getCameraDir(), taken).exists());
        assertVault(new File(GalleryLauncher.getConfig().getCameraDir(), taken + ".vlt"), JPG);
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(trips().mkdirs());
        moveFirst(gallery, grid, "Trips");
        assertVault(new File(trips(), taken + ".vlt"), JPG);
    }

    @Test
    public void refusalsAndFailuresEndTheirFlows() throws Exception {
        // Storage refused for good: the grid does not ask again and again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = openGrid();
        // The grid asks once when it opens. Answering request code 1000 with a denial must not
        // start another request, so the last requested permission stays the same object.
        Object asked = shadowOf(gallery).getLastRequestedPermission();
        assertNotNull(asked);
        gallery.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(asked == shadowOf(gallery).getLastRequestedPermission());

        // Nothing of the chosen files can go into the vault: the import reports its failure.
        File notes = write(new File(Environment.getExternalStorageDirectory(), "notes.txt"), JPG);
        ImportMainActivity importer = Robolectric.buildActivity(ImportMainActivity.class, new Intent()
                .putExtra("EXTRA_KEY_ALBUM_DIR", GalleryLauncher.getConfig().getCameraDir().getPath())).setup().get();
        ArrayList<AlbumFile> chosen = new ArrayList<>();
        chosen.add(new AlbumFile(notes));
        importer.onAlbumFilesSelected(chosen);
        idleUntil(importer::isFinishing);
        assertEquals(-1000, shadowOf(importer).getResultCode());
        assertTrue(notes.exists());
    }

    @Test
    public void appStartKeepsTheGalleryScreensSecure() throws Exception {
        Field config = GalleryLauncher.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        // Runs the application's onCreate with the config cleared, so the screens below rely on
        // what app start set up.
        RuntimeEnvironment.getApplication().onCreate();
        AlbumActivity albums = Robolectric.buildActivity(AlbumActivity.class, fromTool(0)).setup().get();
        GalleryActivity gallery = openGrid();
        gallery.findViewById(R.id.ft_import_video_photo).performClick();
        Intent importIntent = shadowOf(gallery).getNextStartedActivity();
        ImportMainActivity importer = Robolectric.buildActivity(ImportMainActivity.class, importIntent).setup().get();
        for (Activity screen : new Activity[]{albums, gallery, importer}) {
            assertTrue((screen.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0);
        }
    }

    @Test
    public void headerToolsAreLabelledByWhatTheyOpen() throws Exception {
        // A PIN is stored and the session certified before MainActivity is built.
        PinStore.get(RuntimeEnvironment.getApplication()).setPin("1234");
        GuardHolder.globalListener.onCertify(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tools = main.findViewById(com.app.calculator.vault.hider.R.id.fix_func_view);
        String[] labels = {"Main album", "Photos & videos"};
        // Adapter positions 1 and 2 are checked against labels[0] and labels[1], and both must
        // open GalleryActivity on the camera album.
        for (int tool = 1; tool <= 2; tool++) {
            View item = tools.findViewHolderForAdapterPosition(tool).itemView;
            assertTrue(hasText(item, labels[tool - 1]));
            item.performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(GalleryLauncher.getConfig().getCameraDir().getPath(), opened.getStringExtra("WORK_DIR"));
        }
    }

    @Test
    public void addMenuHandsTheTapToItsHost() {
        MenuHost host = Robolectric.buildActivity(MenuHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                com.lanrelor.ngallery.ui.AddMenuFragment.newInstance(false)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, host.findViewById(R.id.ft_add_album).getVisibility());
        host.findViewById(R.id.ft_take_a_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("photo", host.tapped);
        // The tap reaches the host's onTakePhoto, and the fragment's back-stack entry is gone
        // afterwards.
        assertEquals(0, host.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Activity that hosts AddMenuFragment. Each listener method records which action was tapped.
     */
    public static class MenuHost extends AppCompatActivity implements com.lanrelor.ngallery.ui.AddMenuFragment.AddMenuListener {
        String tapped;

        @Override
        public void onTakePhoto() {
            tapped = "photo";
        }

        @Override
        public void onTakeVideo() {
            tapped = "video";
        }

        @Override
        public void onAddAlbum() {
            tapped = "album";
        }

        @Override
        public void onImportMedia() {
            tapped = "import";
        }
    }

    /**
     * Starts an empty activity, lets ToolLauncher open the album list (tool 0) or the main album
     * grid (any other value), and returns the intent that was started.
     */
    private static Intent fromTool(int tool) {
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (tool == 0) {
            ToolLauncher.openGallery(main);
        } else {
            ToolLauncher.openMainAlbum(main);
        }
        return shadowOf(main).getNextStartedActivity();
    }

    private static File trips() {
        return new File(GalleryLauncher.getConfig().getRootDir(), "Trips");
    }

    /**
     * Enters the grid from the main-album tool and waits until its first load is done, which it
     * takes to be either the empty hint showing or at least one item listed.
     */
    private static GalleryActivity openGrid() {
        Intent intent = fromTool(1);
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        idleUntil(() -> gallery.findViewById(R.id.empty_album_hint).getVisibility() == View.VISIBLE
                || ((RecyclerView) gallery.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        return gallery;
    }

    /**
     * Intent of the last editor opened. moveFirst and the tests pass it to receiveResult so the
     * grid gets the editor's answer to its own request.
     */
    private static Intent editIntent;

    /**
     * Lays out the grid so its cells exist, long-presses the cell at position, and builds the
     * editor from the intent that press started.
     */
    private static EditGalleryActivity openEditor(GalleryActivity gallery, RecyclerView grid, int position) {
        layout(grid);
        grid.getChildAt(position).performLongClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        editIntent = intent;
        return Robolectric.buildActivity(EditGalleryActivity.class, intent).setup().get();
    }

    private static void tapCell(Activity editor, int position) {
        RecyclerView cells = editor.findViewById(R.id.editor_content);
        layout(cells);
        cells.getChildAt(position).performClick();
    }

    /**
     * Opens the editor on the first cell, taps move and waits for the album-choice dialog, then
     * clicks the entry equal to target. It hands the editor's result to the grid and returns that
     * result code. If target is missing, the search runs past the adapter's items and the test
     * fails there.
     */
    private static int moveFirst(GalleryActivity gallery, RecyclerView grid, String target) {
        EditGalleryActivity editor = openEditor(gallery, grid, 0);
        editor.findViewById(R.id.move_media).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        android.widget.ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = 0;
        while (!target.equals(choices.getAdapter().getItem(index))) {
            index++;
        }
        choices.performItemClick(choices, index, index);
        idleUntil(editor::isFinishing);
        shadowOf(gallery).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return shadowOf(editor).getResultCode();
    }

    /**
     * A vault file must be exactly HEADER_LENGTH bytes longer than the original, with the original
     * bytes unchanged after the header. For example, the 7-byte JPG gives a file of HEADER_LENGTH
     * + 7 bytes.
     */
    private static void assertVault(File file, byte[] original) throws Exception {
        byte[] stored = Files.readAllBytes(file.toPath());
        assertEquals(FileCipher.HEADER_LENGTH + original.length, stored.length);
        byte[] tail = new byte[original.length];
        System.arraycopy(stored, FileCipher.HEADER_LENGTH, tail, 0, tail.length);
        assertArrayEquals(original, tail);
    }

    /**
     * Creates any missing parent folders, writes the bytes over any old content, and returns the
     * same file so calls can be chained.
     */
    private static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * Measures and lays out at 1080 by 4000 px, so a RecyclerView has room to bind the rows that
     * getChildAt then returns.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** The list row holding a text view with this text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        // Only rows bound within the laid-out height are searched, not every adapter item.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text exactly equals text.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the play icon of the first laid-out page where it is visible, and throws when no
     * page has it showing.
     */
    private static View playButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.iv_preview_play);
            if (play.getVisibility() == View.VISIBLE) {
                return play;
            }
        }
        throw new AssertionError("no video page");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Runs the main looper until the background work being waited on has delivered. */
    private static void idleUntil(Callable<Boolean> condition) {
        // Fails with "timed out" after ten seconds. Any exception thrown by the condition also
        // fails the test, as an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Drains posted main-thread work, then sleeps 10 ms so background threads can move
                // on before the next check.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
