/*
 * Shows one workorder photo full screen, downloading it from a remote path built from the intent
 * extras: company id, property id, the lowercased path extra and an optional image number. The
 * download and decoding run in an AsyncTask, and the image is set only if decoding produced a
 * bitmap. Tapping the image closes the screen.
 */
package com.Dalvanex.app.modules.workorder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.Dalvanex.app.R;
import com.Dalvanex.app.modules.routing.BaseRoutingActivity;

import java.io.InputStream;
import java.net.URL;

public class WorkorderImageView extends BaseRoutingActivity {

    Bitmap bitmap;
    ImageView img;
    String woUuid;
    String selectedPropertyId;
    String imageNum;
    String companyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent thisIntent = getIntent();

        setContentView(R.layout.activity_full_image);

        // The path extra is lowercased before it becomes part of the file name.
        woUuid      = (thisIntent.getStringExtra("path")).toLowerCase();
        selectedPropertyId      = (thisIntent.getStringExtra("property_id"));
        imageNum      = (thisIntent.getStringExtra("imageNum"));
        companyId      = (thisIntent.getStringExtra("companyId"));

        img = (ImageView)findViewById(R.id.imageView);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // An empty imageNum selects the base file; otherwise the number follows a hyphen, so "2"
        // gives the name ending in "-2.jpg".
        String imgNum;
        if(imageNum.equals("")) {
            imgNum = "";
        } else {
            imgNum = "-" + imageNum;
        }

        new LoadImage().execute("https://workorders.example/files/company/"+companyId+"/property/"+ selectedPropertyId+"/"+woUuid+imgNum+".jpg");



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    private class LoadImage extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        /**
         * Runs off the main thread. Any exception is printed and leaves the bitmap field
         * unchanged, so null is returned when nothing has loaded.
         */
        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                try (InputStream in = (InputStream) new URL(args[0]).getContent()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {

            // A null result leaves the image view as it was.
            if(image != null){
                img.setImageBitmap(image);
            }
        }
    }

}
