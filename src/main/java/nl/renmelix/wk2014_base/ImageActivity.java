package nl.renmelix.wk2014_base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;

/**
 * The header image full screen; its view shares the transition name "transistionImage" with the
 * header. A tap closes it.
 */
public class ImageActivity extends AppCompatActivity {

    public static Intent newIntent(Context context, String imageUri, String imageSignature, boolean circle) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imageUri", imageUri);
        intent.putExtra("imageSignature", imageSignature);
        intent.putExtra("circle", circle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        ImageView imageView = findViewById(R.id.full_image);
        imageView.setTransitionName("transistionImage");
        imageView.setOnClickListener(v -> supportFinishAfterTransition());

        String imageUri = getIntent().getStringExtra("imageUri");
        String imageSignature = getIntent().getStringExtra("imageSignature");
        RequestBuilder<Drawable> requestBuilder;
        // Loaded as the header loads it, so the cached image is reused.
        if (imageSignature != null && imageUri != null) {
            requestBuilder = Glide.with(this).load(imageUri + "?signature=" + imageSignature)
                    .signature(new ObjectKey(imageSignature));
        } else {
            requestBuilder = Glide.with(this).load(imageUri);
        }
        if (getIntent().getBooleanExtra("circle", false)) {
            requestBuilder = requestBuilder.circleCrop();
        }
        requestBuilder.dontAnimate().into(imageView);
    }
}
