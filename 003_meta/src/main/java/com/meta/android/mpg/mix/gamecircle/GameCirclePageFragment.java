package com.meta.android.mpg.mix.gamecircle;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.mix.util3.AppJumpUtil;

/**
 * The game circle tab: the game's community lives in the platform app, which is opened when the
 * tab is shown.
 */
public class GameCirclePageFragment extends Fragment {

    public static GameCirclePageFragment newInstance() {
        return new GameCirclePageFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            AppJumpUtil.openCommunity(getActivity());
        }
    }
}
