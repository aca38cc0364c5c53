/*
 * Shows one player's details, read from a map returned by PlayerState.getData. onResume always
 * fetches: loading is shown, and on success updateView fills each value and its translated label.
 * The details container stays hidden until non-null data arrives. The state is saved to and
 * restored from the bundle under "state".
 */
package nl.renmelix.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.I18nData;
import nl.renmelix.data.NamesI18nData;
import nl.renmelix.state.PlayerState;
import nl.renmelix.utils.Callback;
import nl.renmelix.utils.ImageLoaderUtils;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.R;

import org.apache.commons.lang3.StringUtils;

public class PlayerDetailFragment extends StandardFragment implements Reloadable {

    private static final String TAG = LogUtils.makeLogTag(PlayerDetailFragment.class);

    /**
     * One hour in milliseconds.
     */
    public static final int EXPIRATION_INTERVAL = 60 * 60 * 1000;

    private ScrollView scrollView;
    private View playerDetails;

    private TextView playerTextView;

    private TextView clubTextView;

    private TextView clubLabelTextView;

    private TextView birthDateTextView;

    private TextView birthDateLabelTextView;

    private TextView birthPlaceTextView;

    private TextView birthPlaceLabelTextView;

    private TextView positionTextView;

    private TextView positionLabelTextView;

    private TextView heightTextView;

    private TextView heightLabelTextView;

    private TextView careerTextView;

    private TextView careerLabelTextView;

    private ImageView playerImageView;

    /**
     * Set by newInstance or readBundle; fetch dereferences it without a null check.
     */
    protected PlayerState state;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("state", this.state);
    }

    @Override
    protected void readBundle(Bundle bundle) {
        this.state = bundle.getParcelable("state");
    }

    public PlayerDetailFragment() {
    }

    public static PlayerDetailFragment newInstance(PlayerState state) {
        PlayerDetailFragment fragment = new PlayerDetailFragment();
        fragment.state = state;
        return fragment;
    }

    @Override
    public boolean canViewScrollUp() {
        // True as soon as the scroll view is scrolled down by any amount.
        return scrollView != null && scrollView.getScrollY() > 0;
    }

    /**
     * Parses a yyyy-MM-dd string and formats it as a date for the device locale. It returns null
     * for null input or text whose start cannot be parsed. Because DateFormat.parse reads only a
     * prefix, "1990-05-21T00:00" still parses.
     */
    private String translateBirthdate(String birthDate) {
        if (birthDate != null) {
            SimpleDateFormat fromFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                Date date = fromFmt.parse(birthDate);
                if (date != null) {
                    return DateUtils.formatDateTime(getActivity(), date.getTime(), DateUtils.FORMAT_SHOW_DATE);
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view is ignored; the layout is inflated here only while
        // isFragmentUIActive, otherwise null is returned and the view fields stay unset.
        super.onCreateView(inflater, container, savedInstanceState);

        View root = null;
        if (isFragmentUIActive()) {
            root = inflater.inflate(R.layout.fragment_player_detail, null);

            playerDetails = root.findViewById(R.id.playerdetails);

            scrollView = root.findViewById(R.id.player_detail_scrollview);

            playerTextView = root.findViewById(R.id.player);

            clubTextView = root.findViewById(R.id.club);

            clubLabelTextView = root.findViewById(R.id.clubLabel);

            birthDateTextView = root.findViewById(R.id.birthDate);

            birthDateLabelTextView = root.findViewById(R.id.birthDateLabel);

            birthPlaceTextView = root.findViewById(R.id.birthPlace);

            birthPlaceLabelTextView = root.findViewById(R.id.birthPlaceLabel);

            positionTextView = root.findViewById(R.id.position);

            positionLabelTextView = root.findViewById(R.id.positionLabel);

            heightTextView = root.findViewById(R.id.height);

            heightLabelTextView = root.findViewById(R.id.heightLabel);

            careerTextView = root.findViewById(R.id.career);

            careerLabelTextView = root.findViewById(R.id.careerLabel);

            playerImageView = root.findViewById(R.id.playerImage);

            // Hidden until updateView receives a non-null map.
            playerDetails.setVisibility(View.GONE);
        }

        return root;
    }

    @SuppressWarnings("unchecked")
    private void updateView(Map data) {
        if (data != null) {
            I18nData i18n = CommonDataManager.getInstance().i18n();
            NamesI18nData namesI18n = CommonDataManager.getInstance().namesI18n();

            String voll = (String) data.get("voll_naam");
            String player = (String) data.get("naam");
            // The full name wins unless it is missing or the "-" placeholder. So voll_naam "-"
            // with naam "Smit" shows "Smit".
            if (voll != null && !"-".equals(voll)) {
                playerTextView.setText(voll);
            } else {
                playerTextView.setText(player);
            }

            // The club name goes through the names translator; a missing club leaves the field
            // empty.
            String club = data.get("club") != null ? namesI18n.translate((String) data.get("club")) : null;
            clubTextView.setText(club);

            clubLabelTextView.setText(i18n.translate("%club"));

            String geb_datum = (String) data.get("geb_datum");

            String geb_land = namesI18n.translateArea((String) data.get("geb_land"));
            String geb_plaats = (String) data.get("geb_plaats");

            birthDateTextView.setText(translateBirthdate(geb_datum));

            birthDateLabelTextView.setText(i18n.translate("%geb_datum"));

            // The place is joined with the country, so "Leiden" and "Netherlands" become "Leiden,
            // Netherlands". An empty place shows only the country.
            if (geb_plaats != null && geb_plaats.length() > 0) {
                birthPlaceTextView.setText(geb_plaats + ", " + geb_land);
            } else {
                birthPlaceTextView.setText(geb_land);
            }

            birthPlaceLabelTextView.setText(i18n.translate("%geb_plaats"));

            String typ = (String) data.get("type");
            String positie = (String) data.get("positie");
            // Non-player staff get the "ST" position
            if (!StringUtils.isEmpty(typ) && !"player".equals(typ)) {
                positie = "ST";
            }
            // translateKey is used here, while the labels use translate with "%"-prefixed keys.
            positionTextView.setText(i18n.translateKey(positie));

            positionLabelTextView.setText(i18n.translate("%positie"));

            String height = (String) data.get("height");
            heightTextView.setText(height);

            heightLabelTextView.setText(i18n.translate("%height"));


            // A missing career gives an empty list, and null entries are skipped. Each name is
            // translated and then joined with ", ", so ["Ajax", null, "PSV"] becomes two names
            // separated by a comma.
            List<String> career = data.get("career") != null ? (List<String>) data.get("career") : Collections.emptyList();
            List<String> translatedCareer = new ArrayList<>();
            if (career != null) {
                for (String item : career) {
                    if (item != null) {
                        translatedCareer.add(namesI18n.translate(item));
                    }
                }
            }
            String careerItems = StringUtils.join(translatedCareer, ", ");

            careerTextView.setText(careerItems);

            careerLabelTextView.setText(i18n.translate("%career"));

            final String image = (String) data.get("img");

            // The image view may be absent from the layout, in which case the image is skipped.
            if (playerImageView != null) {
                if (image != null) {
                    // Only spaces are escaped: "img/a b.png" becomes "img/a%20b.png".
                    ImageLoaderUtils.displayImage(image.replace(" ", "%20"), getActivity(), playerImageView,
                            DrawableTransitionOptions.withCrossFade());
                    playerImageView.setVisibility(View.VISIBLE);
                } else {
                    playerImageView.setVisibility(View.GONE);
                }
            }
            playerDetails.setVisibility(View.VISIBLE);

        } else {
            playerDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Loading starts before the fetch and stops in the callback whether or not it failed. Only on
     * success is getData called with the fetch params and the view refreshed; errors go to the
     * callback alone.
     */
    public void fetch(final Callback<Throwable> callback) {
        startLoading(true);
        state.fetch(this, (error, params) -> {
            stopLoading(false);
            if (error == null) {
                updateView(state.getData(this, params));
                callback.onCallback(null);
            } else {
                callback.onCallback(error);
            }
        });
    }

    @Override
    public void notifyRefetch(Callback<Throwable> callback) {
        fetch(callback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Errors from this refetch go to the inherited showMessageWhenError callback.
        fetch(showMessageWhenError);
    }
}
