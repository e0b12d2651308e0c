package com.lanrelor.ngallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrelor.ngallery.R;
import com.lanrelor.ngallery.helper.MediaLoader;
import com.lanrelor.ngallery.model.AlbumFile;

import java.util.ArrayList;

/**
 * Pages through the album list it is given (PREVIEW_ALBUM_LIST, starting at CURENT_POSITION). A
 * video page plays in VideoPlayActivity when tapped. The current file can be exported or deleted;
 * on leaving, the indices of the changed files go back under KEY_EIDTOR_ITEMS.
 */
public class PreviewActivity extends EditBaseActivity {

    private ArrayList<AlbumFile> albumFiles;
    private ArrayList<Integer> positions = new ArrayList<>();
    private ArrayList<Integer> editedIndices = new ArrayList<>();
    private ViewPager pager;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        albumFiles = getIntent().getParcelableArrayListExtra("PREVIEW_ALBUM_LIST");
        for (int i = 0; i < albumFiles.size(); i++) {
            positions.add(i);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pager = (ViewPager) findViewById(R.id.preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return albumFiles.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final AlbumFile file = albumFiles.get(position);
                View page = LayoutInflater.from(PreviewActivity.this).inflate(R.layout.layout_preview_page, container, false);
                ImageView imageView = (ImageView) page.findViewById(R.id.iv_preview);
                View playView = page.findViewById(R.id.iv_preview_play);
                boolean video = file.getMediaType() == AlbumFile.TYPE_VIDEO;
                if (video) {
                    if (file.isEncrypted()) {
                        MediaLoader.loadEncryptedVideo(imageView, file.getPath(), false);
                    } else {
                        MediaLoader.loadVideo(imageView, file.getPath(), false);
                    }
                    playView.setVisibility(View.VISIBLE);
                    playView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PreviewActivity.this, VideoPlayActivity.class);
                            intent.putExtra(VideoPlayActivity.PLAY_ALBUM_FILE, file);
                            startActivity(intent);
                        }
                    });
                } else {
                    if (file.isEncrypted()) {
                        MediaLoader.loadEncryptedImage(imageView, file.getPath(), false);
                    } else {
                        MediaLoader.loadImage(imageView, file.getPath(), false);
                    }
                    playView.setVisibility(View.GONE);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("CURENT_POSITION", 0), false);
        updateTitle();
    }

    private void updateTitle() {
        setTitle((pager.getCurrentItem() + 1) + "/" + albumFiles.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (albumFiles.isEmpty()) {
            return super.onOptionsItemSelected(item);
        }
        ArrayList<AlbumFile> current = new ArrayList<>();
        current.add(albumFiles.get(pager.getCurrentItem()));
        if (item.getItemId() == R.id.menu_preview_export) {
            showExportDialog(current);
            return true;
        } else if (item.getItemId() == R.id.menu_preview_delete) {
            deleteFiles(current);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onExportSucceeded() {
        android.widget.Toast.makeText(this, R.string.export_succ, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * The deleted page leaves the pager; its index in the caller's list is kept for the result.
     */
    @Override
    protected void onDeleteSucceeded() {
        int index = pager.getCurrentItem();
        editedIndices.add(positions.remove(index));
        albumFiles.remove(index);
        pager.getAdapter().notifyDataSetChanged();
        if (albumFiles.isEmpty()) {
            finish();
            return;
        }
        updateTitle();
    }

    @Override
    public void finish() {
        if (!editedIndices.isEmpty()) {
            Intent result = new Intent();
            result.putIntegerArrayListExtra("KEY_EIDTOR_ITEMS", editedIndices);
            setResult(RESULT_OK, result);
        }
        super.finish();
    }
}
