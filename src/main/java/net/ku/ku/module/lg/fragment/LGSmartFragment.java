package net.ku.ku.module.lg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.ku.ku.R;

/**
 * Smart-line page: shown over the lobby while LGRs looks for the first socket that opens.
 */
public class LGSmartFragment extends Fragment {

    public static LGSmartFragment newInstance() {
        return new LGSmartFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lg_fragment_smart, container, false);
    }
}
