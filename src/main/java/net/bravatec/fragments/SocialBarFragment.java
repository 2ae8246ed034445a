/*
 * Shows a bar of like, comment, share and favorite controls for one item, named by id and type
 * plus an optional Facebook id. newInstance stores these values in the arguments bundle,
 * onCreateView binds and tints the views, and onActivityCreated reads the values, installs one
 * shared click listener, sets the star and asks for counts. The host activity must be a
 * BaseActivity, because every action and count request is passed to it. Replies come back through
 * onReceiveMessage, which updates the badges and hides the progress spinners. Counts are requested
 * again on each resume.
 */
package net.bravatec.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.bravatec.R;
import net.bravatec.activity.BaseActivity;
import net.bravatec.apis.CommentCount;
import net.bravatec.apis.Comments;
import net.bravatec.apis.Like;
import net.bravatec.apis.LikeCount;
import net.bravatec.constants.UI;
import net.bravatec.interace.MessageListener;
import net.bravatec.services.ServiceLayer;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class SocialBarFragment extends Fragment implements MessageListener {

    private String id;
    private String type;
    private View like;
    private View comment;
    private ImageView likeIcon;
    private TextView likeCount;
    private View likeProgress;
    private ImageView commentIcon;
    private View commentProgress;
    private TextView commentCount;
    private ImageView share;
    private ImageView favorite;
    private String commentActivityBackgroundUrl;
    private String description;
    private String title;
    private String facebookId;
    private boolean favorited;

    /**
     * Passes a null facebookId to the full overload, so the bundle holds null under "facebookId"
     * and every later host call gets null for it.
     */
    public static SocialBarFragment newInstance(String id, String type, String title, String description, String commentBackgroundUrl) {
        return newInstance(id, type, null, title, description, commentBackgroundUrl);
    }

    /**
     * The background url is stored under "AppMakerBase:backgroundUrl" and read back in
     * onCreateView, while the other keys are read in onActivityCreated, so the key names here must
     * match both readers.
     */
    public static SocialBarFragment newInstance(String id, String type, String facebookId, String title, String description, String commentBackgroundUrl) {
        SocialBarFragment fragment = new SocialBarFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        args.putString("facebookId", facebookId);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("AppMakerBase:backgroundUrl", commentBackgroundUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.social_bar);
        view.setBackgroundColor(UI.COLORS.getNavigationBackground());
        // Arguments are null only when the fragment was built without newInstance; the background
        // url then stays null and is passed on as null when comments are opened.
        if(getArguments()!=null) {
            commentActivityBackgroundUrl = getArguments().getString("AppMakerBase:backgroundUrl");
        }

        like = view.findViewById(R.id.social_like);
        likeIcon = (ImageView) view.findViewById(R.id.social_like_icon);
        // MULTIPLY mode multiplies each icon pixel by the navigation icon colour; the comment,
        // share and star icons below get the same tint.
        likeIcon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        likeProgress = view.findViewById(R.id.social_like_progress);
        likeCount = (TextView) view.findViewById(R.id.social_like_badge);
        comment = view.findViewById(R.id.social_comment);
        commentIcon = (ImageView) view.findViewById(R.id.social_comment_icon);
        commentIcon.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);
        commentProgress = view.findViewById(R.id.social_comment_progress);
        commentCount = (TextView) view.findViewById(R.id.social_comment_badge);

        share = (ImageView) view.findViewById(R.id.social_share);
        share.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

        favorite = (ImageView) view.findViewById(R.id.social_star);
        favorite.setColorFilter(UI.COLORS.getNavigationIcon(), PorterDuff.Mode.MULTIPLY);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These fields are set before the listener is attached and before requestSocialCount runs,
        // because both use id, type and facebookId.
        id = getArguments().getString("id");
        type = getArguments().getString("type");
        facebookId = getArguments().getString("facebookId");
        title = getArguments().getString("title");
        description = getArguments().getString("description");


        // One listener serves all four controls and chooses the action by the id of the clicked
        // view.
        SocialOnClickListener listener = new SocialOnClickListener();

        like.setOnClickListener(listener);
        comment.setOnClickListener(listener);
        share.setOnClickListener(listener);
        favorite.setOnClickListener(listener);
        // The star starts from the host's stored favorite state for this id and type. After that,
        // favorited is changed only by the star's click handler.
        favorited = ((BaseActivity)getActivity()).isFavorite(id, type);
        if(favorited){
            favorite.setImageResource(R.drawable.ic_full_start);
        } else {
            favorite.setImageResource(R.drawable.ic_empty_star);
        }

        // On first display onResume runs after this method, so the counts are requested twice.
        requestSocialCount();
    }

    /**
     * Only starts the request; the badges change only when a count message reaches
     * onReceiveMessage.
     */
    private void requestSocialCount() {
        ((BaseActivity) getActivity()).refreshBadge(type, facebookId, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestSocialCount();
    }

    /**
     * INVISIBLE keeps the space of the icon and badge, so the bar does not shift while the spinner
     * is visible.
     */
    private void showLikeProgress(){
        likeIcon.setVisibility(View.INVISIBLE);
        likeCount.setVisibility(View.INVISIBLE);
        likeProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The spinner is set to GONE rather than INVISIBLE, so it stops taking space once the icon and
     * badge are back.
     */
    private void hideLikeProgress(){
        likeIcon.setVisibility(View.VISIBLE);
        likeCount.setVisibility(View.VISIBLE);
        likeProgress.setVisibility(View.GONE);
    }

    private void showCommentProgress(){
        commentIcon.setVisibility(View.INVISIBLE);
        commentCount.setVisibility(View.INVISIBLE);
        commentProgress.setVisibility(View.VISIBLE);
    }

    private void hideCommentProgress(){
        commentIcon.setVisibility(View.VISIBLE);
        commentCount.setVisibility(View.VISIBLE);
        commentProgress.setVisibility(View.GONE);
    }

    private class SocialOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.social_like:
                    // These are the same steps as showLikeProgress. The spinner stays until
                    // MSG_FB_LIKE_INTERNAL or MSG_FB_LIKE_ERROR arrives and calls
                    // hideLikeProgress.
                    likeIcon.setVisibility(View.INVISIBLE);
                    likeCount.setVisibility(View.INVISIBLE);
                    likeProgress.setVisibility(View.VISIBLE);
                    ((BaseActivity)getActivity()).sendLike(type, id, facebookId);
                    break;
                // No spinner here; the comment activity gets the background url read in
                // onCreateView.
                case R.id.social_comment:
                    ((BaseActivity)getActivity()).openCommentsActivity(title, type, facebookId, id, commentActivityBackgroundUrl);
                    break;
                case R.id.social_share:
                    ((BaseActivity)getActivity()).share(title, description);
                    break;
                case R.id.social_star:
                    // The host's store is changed first, then the icon and the flag, so the star
                    // always matches favorited for the next click.
                    if(favorited){
                        ((BaseActivity)getActivity()).deleteFavorite(id, type);
                        favorite.setImageResource(R.drawable.ic_empty_star);
                        favorited = false;
                    } else {
                        ((BaseActivity)getActivity()).addFavorite(id, type);
                        favorite.setImageResource(R.drawable.ic_full_start);
                        favorited = true;
                    }
                  break;
            }
        }
    }

    @Override
    public void onReceiveMessage(int what, Object object) {
        switch (what){
            case ServiceLayer.MSG_FB_LIKE_COUNT:
                LikeCount receivedLikeCount = (LikeCount) object;
                if(receivedLikeCount.getLikesCount() == 0){
                    likeCount.setVisibility(View.INVISIBLE);
                } else {
                    likeCount.setVisibility(View.VISIBLE);
                    likeCount.setText(Integer.toString(receivedLikeCount.getLikesCount()));
                }
                break;
            case ServiceLayer.MSG_FB_COMMENT_COUNT:
                CommentCount receivedCommentCount = (CommentCount) object;
                if(receivedCommentCount.getCommentsCount() == 0){
                    commentCount.setVisibility(View.INVISIBLE);
                } else {
                    commentCount.setVisibility(View.VISIBLE);
                    commentCount.setText(Integer.toString(receivedCommentCount.getCommentsCount()));
                }
                break;
            // Hides the comment spinner before the badge is updated; the count text comes straight
            // from getCommentsCount.
            case ServiceLayer.MSG_FB_COMMENT_INTERNAL:
                hideCommentProgress();
                Comments comments = (Comments) object;
                if(comments.getCount() == 0){
                    commentCount.setVisibility(View.INVISIBLE);
                } else {
                    commentCount.setVisibility(View.VISIBLE);
                    commentCount.setText(comments.getCommentsCount());
                }
                break;
            // On error only the icon and badge come back, and the badge keeps its last text.
            case ServiceLayer.MSG_FB_LIKE_ERROR:
                hideLikeProgress();
                break;
            // A reply with isLiked false hides the like badge whatever its count; otherwise the
            // badge shows getLikes.
            case ServiceLayer.MSG_FB_LIKE_INTERNAL:
                hideLikeProgress();
                Like like = (Like) object;
                if(!like.isLiked()){
                    likeCount.setVisibility(View.INVISIBLE);
                } else {
                    likeCount.setVisibility(View.VISIBLE);
                    likeCount.setText(like.getLikes());
                }
                break;
        }
    }
}
