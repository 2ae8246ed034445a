/*
 * A mini player bar that shows the track title, play/pause, next and previous buttons, a seek bar
 * and a collapsible content panel. The state comes from a PlayerStatus in the arguments and is
 * later merged by update(). User actions are sent as ServiceLayer messages through the host
 * BaseActivity. The fragment flips its local playing flag and icons right away, without waiting
 * for a reply. Progress is pushed in from outside through updateProgress on a 0–100 scale. The
 * panel starts collapsed.
 */
package net.bravatec.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.PlayerStatus;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;
import net.bravatec.interace.OnRefreshListener;
import net.bravatec.services.ServiceLayer;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.SeekBar;
import org.holoeverywhere.widget.TextView;

public class MediaPlayerFragment extends Fragment implements OnRefreshListener {

    private SeekBar seekBar;
    private ImageView play, next, previous, icon;
    private TextView title;
    /**
     * layout holds the inner main_layout view, not the inflated root that onCreateView returns.
     */
    private View switchView, layout, content;
    private String id;
    /**
     * Loaded from the arguments in onActivityCreated and then changed by clicks and update().
     * isPlaying and getTrackId read it, so they fail if called earlier.
     */
    private PlayerStatus status;


    public static MediaPlayerFragment newInstance(PlayerStatus status) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_player);

        this.layout = layout.findViewById(R.id.main_layout);

        content = layout.findViewById(R.id.player_content);

        seekBar = (SeekBar) layout.findViewById(R.id.media_player_seek_bar);
        // Only releasing the thumb sends a seek, as a fraction of the track. Progress 37 of max
        // 100 sends 0.37f; the float cast before dividing avoids integer division giving 0.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("AppMaker", "Position: " + seekBar.getProgress());
                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_PLAYER_SEEK, (float)seekBar.getProgress() / 100);
            }
        });

        play = (ImageView) layout.findViewById(R.id.media_player_play);
        next = (ImageView) layout.findViewById(R.id.media_player_next);
        previous = (ImageView) layout.findViewById(R.id.media_player_previous);

        title = (TextView) layout.findViewById(R.id.media_player_track);
        icon = (ImageView) layout.findViewById(R.id.media_player_icon);

        switchView = layout.findViewById(R.id.media_player_switch);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the arguments from newInstance; a missing status makes the next line throw.
        status = getArguments().getParcelable("status");
        id = "0";

        // An active player that is not playing triggers an autoplay request.
        if (status.isActive() && !status.isPlaying()) {
            play.setImageResource(R.drawable.ic_media_pause);
            ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_AUTOPLAY);
        } else {
            play.setImageResource(R.drawable.ic_media_play);
        }

        // The icon is then set from isPlaying alone, which replaces the icon chosen above.
        if(status.isPlaying()){
            play.setImageResource(R.drawable.ic_media_pause);
        } else {
            play.setImageResource(R.drawable.ic_media_play);
        }

        layout.setBackgroundColor(UI.COLORS.getPlayerBackground());

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A playing track is stopped; otherwise playback resumes with the current track
                // id. The local flag is flipped after the request, without waiting for the
                // service.
                if (status.isPlaying()) {
                    ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_STOP);
                    play.setImageResource(R.drawable.ic_media_play);
                } else {
                    ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_PLAYER_RESUME, status.getTrackId());
                    play.setImageResource(R.drawable.ic_media_pause);
                }
                status.setPlaying(!status.isPlaying());
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_NEXT);
                // Skipping resets the seek bar to 0 and assumes playback continues.
                seekBar.setProgress(0);
                play.setImageResource(R.drawable.ic_media_pause);
                status.setPlaying(true);
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).sendApiRequest(ServiceLayer.MSG_PREVIOUS);
                seekBar.setProgress(0);
                play.setImageResource(R.drawable.ic_media_pause);
                status.setPlaying(true);
            }
        });

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel: expanded uses the player background and the bg_hide handle,
                // collapsed uses a transparent background and the bg_show handle.
                if (content.getVisibility() != View.VISIBLE){
                    content.setVisibility(View.VISIBLE);
                    layout.setBackgroundColor(UI.COLORS.getPlayerBackground());
                    switchView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_hide));
                } else {
                    content.setVisibility(View.GONE);
                    layout.setBackgroundColor(Color.TRANSPARENT);
                    switchView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_show));
                }
            }
        });

        // Starts collapsed, matching the collapsed branch of the toggle.
        content.setVisibility(View.GONE);
        layout.setBackgroundColor(Color.TRANSPARENT);
        switchView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.bg_show));

        title.setText(status.getTrackName());
        title.setTextColor(UI.COLORS.getPlayerLabel());
        // A max of 100 matches the division by 100 in the seek handler.
        seekBar.setMax(100);
    }

    public void updateProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void requestData() {

    }

    /**
     * Merges the incoming status into the stored one. While buffering, progress shows 0 and the
     * title reads "Buffering...". Otherwise the icon follows the merged state and the title
     * follows the incoming status. The seek bar is hidden for radio.
     */
    public void update(PlayerStatus status) {
        this.status.update(status);

        if (this.status.isBuffering()) {
            updateProgress(0);
            title.setText("Buffering...");
        } else {
            if (this.status.isPlaying()) {
                play.setImageResource(R.drawable.ic_media_pause);
            } else {
                play.setImageResource(R.drawable.ic_media_play);
            }
            title.setText(status.getTrackName());
        }

        if (status.isRadio()) {
            seekBar.setVisibility(View.GONE);
        } else {
            seekBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Tab.TabType getType() {
        return Tab.TabType.UNKNOWN;
    }

    @Override
    public void refreshData(int requestType, Object data) {
    }

    /**
     * Delegates to the stored status, which exists only after onActivityCreated.
     */
    public boolean isPlaying() {
        return status.isPlaying();
    }

    public String getTrackId() {
        return status.getTrackId();
    }
}
