/*
 * Displays one walkthrough page. newInstance stores a WalkthroughModel and a position in the
 * argument bundle, onCreate reads them back, and onViewVisible binds the model's HTML text and its
 * image into the layout. Three reserved image names pick bundled drawables. Any other name is
 * loaded through ImageExtensions as a URL.
 */
package lanrozo.app.fragments.walkthrough;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import hashtagmanager.app.R;

import lanrozo.app.fragments.BaseFragment;
import lanrozo.app.models.WalkthroughModel;
import lanrozo.app.util.AppPreferences;
import lanrozo.app.util.extensions.ImageExtensions;

public class WalkthroughFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private WalkthroughModel model;
    private int position;

    private TextView textView;
    private AppCompatImageView imageView;

    public static WalkthroughFragment newInstance(WalkthroughModel model, int position) {
        WalkthroughFragment fragment = new WalkthroughFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, model);
        args.putInt(ARG_PARAM2, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build the fragment with newInstance: without arguments the model stays null, and
        // onViewVisible reads it with no check.
        if (getArguments() != null) {
            model = (WalkthroughModel) getArguments().getSerializable(ARG_PARAM1);
            position = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_walkthrough;
    }

    @Override
    protected void onViewVisible() {
        textView = getRootView().findViewById(R.id.tv_step);
        imageView = getRootView().findViewById(R.id.iv_step);

        // Limits the image to half the screen height, for example 960px on a screen 1920px tall.
        imageView.setMaxHeight(AppPreferences.getScreenHeightPixels() / 2);

        // On API 24 and up, FROM_HTML_MODE_LEGACY keeps the same parsing as the older one-argument
        // call used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(model.text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(model.text));
        }

        // A string switch on a null imageUrl throws NullPointerException.
        switch (model.imageUrl) {
            case "default_1":
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.walkthrough_default_1));
                break;
            case "default_2":
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.walkthrough_default_2));
                break;
            case "default_3":
                imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.walkthrough_default_3));
                break;
            default:
                ImageExtensions.loadFragmentImage(this, model.imageUrl, imageView, R.color.color_background, false);
        }

        // Lets the text scroll inside the TextView when it is taller than the view.
        textView.setMovementMethod(new ScrollingMovementMethod());
    }
}
