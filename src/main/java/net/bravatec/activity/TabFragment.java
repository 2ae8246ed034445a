/*
 * One page of the tab bar. It draws five equal-width slots for tab indices start to end−1, styled
 * from UI colors and globals. A click marks only that tab selected and asks TabActivity to refresh
 * for its position.
 */
package net.bravatec.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.bravatec.R;
import net.bravatec.apis.Tab;
import net.bravatec.constants.UI;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

public class TabFragment extends Fragment {

    private List<Tab> tabs;
    private int start, end;

    /**
     * The cast needs the list to be an ArrayList, or it throws ClassCastException.
     */
    public static TabFragment newInstance(int start, int end, List<Tab> tab) {
        TabFragment result = new TabFragment();
        Bundle args = new Bundle();
        args.putInt("start", start);
        args.putInt("end", end);
        args.putParcelableArrayList("tabs", (ArrayList<Tab>) tab);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // kept as arguments, so a fragment the system recreates has them too
        start = getArguments().getInt("start");
        end = getArguments().getInt("end");
        tabs = getArguments().getParcelableArrayList("tabs");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tab_fragment, null);


        // Every slot has weight 1 and the sum is end − start, normally 5. Slots beyond the list
        // still take their share, so buttons keep the same width on a short last page. For
        // example, with 7 tabs, page 2 covers 5–9 and fills only 5 and 6.
        layout.setWeightSum(end - start);

        for (int i = start; i < end; i++) {

            View v = inflater.inflate(R.layout.tab_item);

            // Indices past the list's end get an empty, unclickable view.
            if (i < tabs.size()) {
                TextView t = (TextView) v.findViewById(R.id.tab_text);
                ImageView img = (ImageView) v.findViewById(R.id.tab_icon);


                img.setImageResource(tabs.get(i).getIconResource());
                t.setText(tabs.get(i).getTitle());
                t.setTextColor(UI.COLORS.getTabLabel());
                t.setSelected(false);
                t.setEnabled(false);


                if (UI.GLOBALS.hasTabLabel())
                    t.setVisibility(TextView.VISIBLE);
                else
                    t.setVisibility(TextView.GONE);

                if (tabs.get(i).isSelected()) {

                    v.setBackgroundColor(UI.COLORS.getTabBarSelected());
                    // MULTIPLY tints the icon with the selected or normal icon color.
                    img.setColorFilter(UI.COLORS.getTabIconSelected(), PorterDuff.Mode.MULTIPLY);

                } else {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    img.setColorFilter(UI.COLORS.getTabIcon(), PorterDuff.Mode.MULTIPLY);
                }

                final int position = i;
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Clears every tab in this list so only the clicked one stays selected.
                        for (Tab t : tabs) {
                            t.setSelected(false);
                        }

                        tabs.get(position).setSelected(true);


                        ((TabActivity) getActivity()).refreshTabBar(position);
                    }
                });
            }

            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT,
                    android.widget.LinearLayout.LayoutParams.FILL_PARENT, 1);

            layout.addView(v, params);
        }

        return layout;
    }
}
