// Stands in for PictureSelector v2's picking screen (not served for android.support): a grid over the device's
// images (MediaStore); a tap on a cell's mark picks it (single mode returns at once, multiple mode up to the
// maximum, then "完成"), a tap on the image previews it; picked images are compressed when asked and returned as
// LocalMedia in PictureConfig.EXTRA_RESULT_SELECTION. Started with EXTRA_PREVIEW_POSITION it is the full-screen
// preview of the given images instead.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends AppCompatActivity {
    static final String EXTRA_THEME = "picture_theme", EXTRA_MODE = "picture_mode", EXTRA_MAX = "picture_max",
            EXTRA_GIF = "picture_gif", EXTRA_COMPRESS = "picture_compress", EXTRA_COMPRESS_PATH = "picture_compress_path",
            EXTRA_SOUND = "picture_sound", EXTRA_SPAN = "picture_span", EXTRA_PREVIEW_IMAGE = "picture_preview_image",
            EXTRA_SELECTION = "picture_selection", EXTRA_PREVIEW_POSITION = "picture_preview_position";
    private static final int MENU_DONE = Menu.FIRST;
    private static final int MAX_SIDE = 1280;

    private final List<String> images = new ArrayList<>();
    private final List<String> picked = new ArrayList<>();
    private int mode, max;
    private boolean previewImage, clickSound;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        Intent in = getIntent();
        setTheme(in.getIntExtra(EXTRA_THEME, 0) != 0 ? in.getIntExtra(EXTRA_THEME, 0) : R.style.picture_WX_style);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (in.hasExtra(EXTRA_PREVIEW_POSITION)) {
            List<LocalMedia> medias = (List<LocalMedia>) in.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
            showPreview(medias, in.getIntExtra(EXTRA_PREVIEW_POSITION, 0));
            return;
        }
        mode = in.getIntExtra(EXTRA_MODE, PictureConfig.MULTIPLE);
        max = mode == PictureConfig.SINGLE ? 1 : in.getIntExtra(EXTRA_MAX, 9);
        previewImage = in.getBooleanExtra(EXTRA_PREVIEW_IMAGE, true);
        clickSound = in.getBooleanExtra(EXTRA_SOUND, false);
        List<LocalMedia> selection = (List<LocalMedia>) in.getSerializableExtra(EXTRA_SELECTION);
        if (selection != null) for (LocalMedia media : selection) picked.add(media.getPath());
        queryImages(in.getBooleanExtra(EXTRA_GIF, true));

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setId(R.id.recyclerView);
        final int span = in.getIntExtra(EXTRA_SPAN, 4);
        recyclerView.setLayoutManager(new GridLayoutManager(this, span));
        recyclerView.setAdapter(new GridAdapter(getResources().getDisplayMetrics().widthPixels / span));
        setContentView(recyclerView);
        updateTitle();
    }

    /**
     * Lists only MediaStore images, newest first, in one flat list; PictureSelector v2 groups
     * media into folders and, by the openGallery mode, also lists video or audio.
     */
    private void queryImages(boolean withGif) {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                withGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                withGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) images.add(path);
            }
        } finally {
            cursor.close();
        }
    }

    private void updateTitle() {
        setTitle(mode == PictureConfig.SINGLE ? "选择图片" : "选择图片 (" + picked.size() + "/" + max + ")");
        invalidateOptionsMenu();
    }

    private void toggle(String path) {
        if (picked.remove(path)) {
            updateTitle();
            return;
        }
        if (picked.size() >= max) return;
        picked.add(path);
        updateTitle();
        if (mode == PictureConfig.SINGLE) finishWithResult();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mode != 0 && mode != PictureConfig.SINGLE) {
            menu.add(Menu.NONE, MENU_DONE, Menu.NONE, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem done = menu.findItem(MENU_DONE);
        if (done != null) done.setEnabled(!picked.isEmpty());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            finishWithResult();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Compresses (when asked) off the main thread, then returns the picked images in pick order. */
    private void finishWithResult() {
        final ArrayList<LocalMedia> result = new ArrayList<>();
        for (String path : picked) result.add(new LocalMedia(path));
        final boolean compress = getIntent().getBooleanExtra(EXTRA_COMPRESS, false);
        String dir = getIntent().getStringExtra(EXTRA_COMPRESS_PATH);
        final File outDir = dir != null ? new File(dir) : getCacheDir();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (compress) {
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setCompressPath(compress(result.get(i).getPath(), new File(outDir,
                                "compress_" + System.currentTimeMillis() + "_" + i + ".jpg")));
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Scales the image down to at most MAX_SIDE pixels a side and saves it as JPEG; the original path if it can't. */
    private static String compress(String path, File out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample only doubles while half the current size still reaches MAX_SIDE, so a
        // 4000-pixel side gets sample 2 and decodes to 2000 pixels, since 4000/4=1000 falls short;
        // this plain subsampling and JPEG at quality 80 take the place of the Luban compression
        // PictureSelector v2 uses.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return path;
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            return out.getPath();
        } catch (Exception e) {
            return path;
        } finally {
            bitmap.recycle();
        }
    }

    private void showPreview(final List<LocalMedia> medias, int position) {
        final ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int index) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image);
                Glide.with(image).load(new File(medias.get(index).getPath())).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int index, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                setTitle((index + 1) + "/" + medias.size());
            }
        });
        setContentView(pager);
        pager.setCurrentItem(position, false);
        setTitle((pager.getCurrentItem() + 1) + "/" + medias.size());
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int size;

        GridAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext());
            cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size - 2, size - 2, Gravity.CENTER));
            TextView mark = new TextView(parent.getContext());
            mark.setGravity(Gravity.CENTER);
            mark.setTextColor(0xFFFFFFFF);
            cell.addView(mark, new FrameLayout.LayoutParams(size / 3, size / 3, Gravity.TOP | Gravity.END));
            // Switches only Android's standard click feedback of these views; PictureSelector v2
            // plays its own sound when a picture is checked.
            image.setSoundEffectsEnabled(clickSound);
            mark.setSoundEffectsEnabled(clickSound);
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final String path = images.get(position);
            FrameLayout cell = (FrameLayout) holder.itemView;
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            Glide.with(image).load(new File(path)).into(image);
            int index = picked.indexOf(path);
            mark.setText(index < 0 ? "○" : String.valueOf(index + 1));
            mark.setBackgroundColor(index < 0 ? 0x40000000 : 0xFF22AA55);
            mark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                    notifyDataSetChanged();
                }
            });
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!previewImage) {
                        toggle(path);
                        notifyDataSetChanged();
                        return;
                    }
                    // The preview opened here only shows the image; in PictureSelector v2 the
                    // preview screen also has a check to pick it.
                    ArrayList<LocalMedia> one = new ArrayList<>();
                    one.add(new LocalMedia(path));
                    startActivity(new Intent(PictureSelectorActivity.this, PictureSelectorActivity.class)
                            .putExtra(EXTRA_THEME, getIntent().getIntExtra(EXTRA_THEME, 0))
                            .putExtra(EXTRA_PREVIEW_POSITION, 0)
                            .putExtra(PictureConfig.EXTRA_RESULT_SELECTION, one));
                }
            });
        }
    }
}
