package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.BitmapTools;

/**
 * Shows the picture at the "filePath" extra before it is sent in a chat. Confirm returns RESULT_OK
 * with the path in "imageConfirmedPath"; back returns RESULT_CANCELED. A file that can't be
 * decoded shows the damaged-image view and can't be confirmed.
 */
public class ConfirmImageActivity extends SkinableActivity implements View.OnClickListener {

    private String mFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_confirm_image);
        mFilePath = getIntent().getStringExtra("filePath");
        View confirm = findViewById(R.id.im_confirm_image_save);
        confirm.setOnClickListener(this);
        findViewById(R.id.im_confirm_image_back).setOnClickListener(this);

        Bitmap bmp = BitmapTools.getBitmap(mFilePath);
        if (bmp == null) {
            findViewById(R.id.im_confirm_damaged_image).setVisibility(View.VISIBLE);
            confirm.setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) findViewById(R.id.im_confirm_image_view)).setImageBitmap(bmp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.im_confirm_image_save) {
            Intent data = new Intent();
            data.putExtra("imageConfirmedPath", mFilePath);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
