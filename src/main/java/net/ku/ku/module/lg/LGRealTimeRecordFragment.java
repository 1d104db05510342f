/*
 * Shows the real-time record list: a vertical RecyclerView whose adapter receives the numbers 1 to
 * ROW_COUNT and this fragment as the row click listener. The arguments bundle set by newInstance
 * keeps param1 and param2 with the fragment when the system re-creates it.
 */
package net.ku.ku.module.lg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.R;
import net.ku.ku.module.lg.adapter.RealTimeRecordAdapter;

/**
 * Real-time tab of the record screen: numbered record rows, each opening the detail dialog.
 */
public class LGRealTimeRecordFragment extends Fragment implements RealTimeRecordAdapter.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows shown, as many as the detail dialog's table.
     */
    private static final int ROW_COUNT = 15;

    /**
     * Stores both strings under ARG_PARAM1 and ARG_PARAM2.
     */
    public static LGRealTimeRecordFragment newInstance(String param1, String param2) {
        LGRealTimeRecordFragment fragment = new LGRealTimeRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lg_fragment_real_time_record, container, false);
        // Row numbers 1 to 15, one list element per row.
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= ROW_COUNT; i++) {
            list.add(i);
        }
        RecyclerView recyclerView = view.findViewById(R.id.lg_real_time_record_list);
        // A LinearLayoutManager lays the rows out vertically, one after another.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new RealTimeRecordAdapter(list, this));
        return view;
    }

    @Override
    public void onItemClick() {

    }
}
