/*
 * Stand-in for the image picker's com.yongchun.library.view.ImageSelectorActivity (small working
 * replacement): a plain list of the device's images from MediaStore; a tap returns that one path.
 * The start options (count, mode, camera, preview, crop) are taken but not honoured.
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    private static final int REQUEST_IMAGE = 66;
    private static final String REQUEST_OUTPUT = "outputList";

    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean isPreview, boolean isCrop) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        // The picker is a plain text list of file paths, with no thumbnails and no camera entry,
        // unlike the library's image grid.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> images = new ArrayList<String>();
                images.add(paths.get(position));
                setResult(RESULT_OK, new Intent().putExtra(REQUEST_OUTPUT, images));
                finish();
            }
        });
        setContentView(listView);
    }
}
