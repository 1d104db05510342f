/*
 * Drives the overlay controls of a live-stream player screen: the buttons on the player, eight
 * dropdown popup menus and a panel for sending gifts and viewing gift records. onCreateView
 * inflates the layout and binds views to the single onClick handler, onAttach keeps the host as
 * the close listener, and onActivityCreated builds every popup up front so onClick only has to
 * show them. clickID remembers the active source (TV or video) so repeated taps do not reset it,
 * and the top buttons and the chat-channel popup mirror each other through changePlayerUI and
 * chatAdapter.changeChat. changeGiftUI toggles the gift panel and lays it out for send or record
 * mode.
 */
package net.ku.ku.module.lg.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.ku.ku.AppApplication;
import net.ku.ku.R;
import net.ku.ku.module.lg.adapter.LGLiveChatAdapter;
import net.ku.ku.module.lg.adapter.LGLiveGiftAdapter;
import net.ku.ku.module.lg.adapter.LGLiveLineBtnAdapter;
import net.ku.ku.module.lg.adapter.LGLiveTVAdapter;
import net.ku.ku.module.lg.view.bet.set.LGLiveRoomType;

/**
 * Player overlay fragment; the host Activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
public class LGLiveFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach, so it is valid from attach onwards; popups and dp-to-pixel conversions
     * depend on it.
     */
    private Context context;

    // 玩家操作相關
    private OnFragmentInteractionListener mListener;
    /**
     * Chat panel, toggled by imgChatShow and forced visible whenever changeGiftUI opens the gift
     * panel.
     */
    private RelativeLayout rlChat;

    // popup選單相關
    private int clickID;
    /**
     * All popups are created in onActivityCreated; onClick and the chat callback use them without
     * null checks, so they must not run before that point.
     */
    private PopupWindow infoPopupWindow;
    private PopupWindow linePopupWindow;
    private PopupWindow volumePopWindow;
    private PopupWindow TVPopupWindow;
    private PopupWindow videoPopupWindow;
    private PopupWindow chatPopupWindow;
    private PopupWindow giftRecordPopupWindow;
    private PopupWindow sendGiftPopupWindow;
    /**
     * Both use the same adapter class; checkTVToFirst resets the selection whenever the source
     * switches to TV or to video.
     */
    private LGLiveTVAdapter tvAdapter;
    private LGLiveTVAdapter videoAdapter;
    /**
     * Kept as a field so onClick can move the channel selection with changeChat when a top button
     * changes mode.
     */
    private LGLiveChatAdapter chatAdapter;
    /**
     * Both gift adapters are reset with checkToFirst every time changeGiftUI opens or closes the
     * panel.
     */
    private LGLiveGiftAdapter giftRecordAdapter;
    private LGLiveGiftAdapter sendGiftAdapter;

    /**
     * Gift panel; shown or hidden by changeGiftUI, and hidden by imgChatShow and llBackChat.
     */
    private LinearLayout llGiftView;
    private TextView tvLive1, tvLive2, tvChatName, tvSendGift, tvGiftRecord;
    private AppCompatImageView imgInfo, imgGift, imgLine, imgVol, imgTV, imgVideo, imgGiftRecord;
    private RelativeLayout rlSendGift, rlGiftRecord;
    private View vSendGift;

    /**
     * Takes no arguments and sets no Bundle, so the fragment carries no initial state.
     */
    public static LGLiveFragment newInstance() {
        return new LGLiveFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_lglive, container, false);
        initView(view);
        return view;
    }

    /**
     * Every view given this fragment as its click listener needs a matching case in onClick, or
     * taps on it do nothing.
     */
    private void initView(View view) {
        // 玩家操作相關
        rlChat = view.findViewById(R.id.rlChat);

        // Close and chat-toggle buttons only need listeners, so they are not stored in fields.
        view.findViewById(R.id.imgLiveClose).setOnClickListener(this);
        view.findViewById(R.id.imgChatShow).setOnClickListener(this);

        imgInfo = view.findViewById(R.id.imgInfo);
        imgInfo.setOnClickListener(this);

        imgLine = view.findViewById(R.id.imgLine);
        imgLine.setOnClickListener(this);

        imgVol = view.findViewById(R.id.imgVol);
        imgVol.setOnClickListener(this);

        imgTV = view.findViewById(R.id.imgTV);
        imgTV.setOnClickListener(this);

        imgVideo = view.findViewById(R.id.imgVideo);
        imgVideo.setOnClickListener(this);

        imgGiftRecord = view.findViewById(R.id.imgGiftRecord);
        imgGiftRecord.setOnClickListener(this);

        tvLive1 = view.findViewById(R.id.tvLive1);
        tvLive1.setOnClickListener(this);

        tvLive2 = view.findViewById(R.id.tvLive2);
        tvLive2.setOnClickListener(this);

        imgGift = view.findViewById(R.id.imgGift);
        imgGift.setOnClickListener(this);

        tvChatName = view.findViewById(R.id.tvChatName);
        tvChatName.setOnClickListener(this);

        // 禮物相關
        llGiftView = view.findViewById(R.id.llGiftView);

        rlSendGift = view.findViewById(R.id.rlSendGift);
        rlSendGift.setOnClickListener(this);

        tvSendGift = view.findViewById(R.id.tvSendGift);
        vSendGift = view.findViewById(R.id.vSendGift);
        tvGiftRecord = view.findViewById(R.id.tvGiftRecord);

        rlGiftRecord = view.findViewById(R.id.rlGiftRecord);
        rlGiftRecord.setOnClickListener(this);

        // Back-to-chat row; onClick hides the gift panel for it.
        view.findViewById(R.id.llBackChat).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Fails fast at attach time so the later mListener.close() call cannot hit a host that
        // lacks the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Popups are built here, after onCreateView has bound the views and onAttach has set
        // context; getString also needs the fragment to be attached.
        super.onActivityCreated(savedInstanceState);
        initInfoPopupWindow();
        initLinePopupWindow();
        initVolumePopupWindow();
        initTVPopupWindow();
        initVideoPopupWindow();
        initChatPopupWindow();
        initSendGiftPopupWindow();
        initGiftRecordPopupWindow();
    }

    private void initInfoPopupWindow() {
        // Focusable, with a transparent background and outside touch enabled, so a tap outside
        // closes the popup and fires its dismiss listener.
        infoPopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_info_menu, null);
        infoPopupWindow.setContentView(rootView);
        infoPopupWindow.setFocusable(true);
        // Width is 320dp and height is left to the PopupWindow default; onClick shifts it 330dp
        // left of the anchor.
        infoPopupWindow.setWidth(AppApplication.convertDpToPixel(context, 320));
        infoPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        infoPopupWindow.setOutsideTouchable(true);
        // Restores the normal button background, undoing the selected background that onClick sets
        // when it shows this popup.
        infoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgInfo.setBackgroundResource(R.drawable.lg_btn_heart_background);
            }
        });
    }

    private void initLinePopupWindow() {
        linePopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_line_menu, null);
        linePopupWindow.setContentView(rootView);
        linePopupWindow.setWidth(AppApplication.convertDpToPixel(context, 34));
        linePopupWindow.setFocusable(true);
        linePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        linePopupWindow.setOutsideTouchable(true);
        linePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgLine.setBackgroundResource(R.drawable.lg_btn_heart_background);
            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // The adapter gets 6 as its only data; choosing any line here just closes the popup.
        LGLiveLineBtnAdapter lineAdapter = new LGLiveLineBtnAdapter(6, new LGLiveLineBtnAdapter.OnItemClickListener() {
            @Override
            public void changeLine(int position) {
                linePopupWindow.dismiss();
            }
        });
        rv.setAdapter(lineAdapter);
    }

    private void initVolumePopupWindow() {
        volumePopWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_volume_menu, null);
        volumePopWindow.setContentView(rootView);
        volumePopWindow.setFocusable(true);
        volumePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        volumePopWindow.setOutsideTouchable(true);
        volumePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgVol.setBackgroundResource(R.drawable.lg_btn_heart_background);
            }
        });
        // The volume row uses this fragment as listener, so a tap reaches the llVolume case in
        // onClick and closes the popup.
        rootView.findViewById(R.id.llVolume).setOnClickListener(this);
        SeekBar sb = rootView.findViewById(R.id.sbVolume);
        // Progress changes are only logged; touch start and stop have no handling.
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                Log.e("Tag", String.valueOf(seekBar.getProgress()) + " : " + String.valueOf(i) + " : " + String.valueOf(fromUser));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void initTVPopupWindow() {
        // Eight TV entries, each pairing a display name from resources with an id string; the
        // select callback ignores the id.
        List<LGLiveRoomType> data = new ArrayList<>();
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_1), "ctv031"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_2), "ctv021"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_3), "tv551"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_4), "tv721"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_5), "tv731"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_6), "ctv071"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_7), "ctv051"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_tv_name_8), "tv071"));
        TVPopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_tv_menu, null);
        TVPopupWindow.setContentView(rootView);
        // Fixed 120x187dp; onClick raises it 220dp, so it opens above imgTV instead of below.
        TVPopupWindow.setWidth(AppApplication.convertDpToPixel(context, 120));
        TVPopupWindow.setHeight(AppApplication.convertDpToPixel(context, 187));
        TVPopupWindow.setFocusable(true);
        TVPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TVPopupWindow.setOutsideTouchable(true);
        TVPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgLine.setBackgroundResource(R.drawable.lg_btn_heart_background);
            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // Picking an entry runs dismiss to close the popup; select does nothing.
        tvAdapter = new LGLiveTVAdapter(data, new LGLiveTVAdapter.OnItemClickListener() {
            @Override
            public void select(String id) {
            }

            @Override
            public void dismiss() {
                TVPopupWindow.dismiss();
            }
        });
        rv.setAdapter(tvAdapter);
    }

    private void initVideoPopupWindow() {
        List<LGLiveRoomType> data = new ArrayList<>();
        data.add(new LGLiveRoomType(getString(R.string.lg_live_video_name_1), "kfc1"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_video_name_2), "kmc1"));
        data.add(new LGLiveRoomType(getString(R.string.lg_live_video_name_3), "ksc1"));
        videoPopupWindow = new PopupWindow(context);
        // Reuses the TV menu layout with three entries and a 97dp height; onClick raises it 130dp
        // above imgVideo.
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_tv_menu, null);
        videoPopupWindow.setWidth(AppApplication.convertDpToPixel(context, 120));
        videoPopupWindow.setHeight(AppApplication.convertDpToPixel(context, 97));
        videoPopupWindow.setContentView(rootView);
        videoPopupWindow.setFocusable(true);
        videoPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        videoPopupWindow.setOutsideTouchable(true);
        videoPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        videoAdapter = new LGLiveTVAdapter(data, new LGLiveTVAdapter.OnItemClickListener() {
            @Override
            public void select(String id) {
            }

            @Override
            public void dismiss() {
                videoPopupWindow.dismiss();
            }
        });
        rv.setAdapter(videoAdapter);
    }

    private void initChatPopupWindow() {
        // Seven channel names; only names 4 to 7 trigger a mode change in the select callback.
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.lg_live_chat_name_1));
        data.add(getString(R.string.lg_live_chat_name_2));
        data.add(getString(R.string.lg_live_chat_name_3));
        data.add(getString(R.string.lg_live_chat_name_4));
        data.add(getString(R.string.lg_live_chat_name_5));
        data.add(getString(R.string.lg_live_chat_name_6));
        data.add(getString(R.string.lg_live_chat_name_7));
        chatPopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_chat_menu, null);
        chatPopupWindow.setContentView(rootView);
        chatPopupWindow.setWidth(AppApplication.convertDpToPixel(context, 120));
        chatPopupWindow.setHeight(AppApplication.convertDpToPixel(context, 182));
        chatPopupWindow.setFocusable(true);
        chatPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chatPopupWindow.setOutsideTouchable(true);
        chatPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // Sets the channel label, then repeats the matching top-button action from onClick without
        // calling changeChat.
        chatAdapter = new LGLiveChatAdapter(data, new LGLiveChatAdapter.OnItemClickListener() {
            @Override
            public void select(CharSequence name) {
                tvChatName.setText(name);
                // Matches by comparing localized text, so each of the channel string resources
                // must be distinct for the right branch to run.
                if (getString(R.string.lg_live_chat_name_4).equals(name.toString())) {
                    // Guarded like onClick: if imgTV is already active, picking channel 4 again
                    // only updates the label and keeps the current TV entry.
                    if (clickID != R.id.imgTV) {
                        tvAdapter.checkTVToFirst();
                        clickID = R.id.imgTV;
                        changePlayerUI(null);
                    }
                } else if (getString(R.string.lg_live_chat_name_5).equals(name.toString())) {
                    if (clickID != R.id.imgVideo) {
                        videoAdapter.checkTVToFirst();
                        clickID = R.id.imgVideo;
                        changePlayerUI(null);
                    }
                } else if (getString(R.string.lg_live_chat_name_6).equals(name.toString())) {
                    // Same effect as tapping tvLive1: imgInfo and imgGift become visible and
                    // imgGiftRecord is hidden.
                    if (clickID != R.id.tvLive1) {
                        changePlayerUI(imgInfo);
                        imgGift.setVisibility(View.VISIBLE);
                    }
                } else if (getString(R.string.lg_live_chat_name_7).equals(name.toString())) {
                    // Same effect as tapping tvLive2: only imgGiftRecord stays visible.
                    if (clickID != R.id.tvLive2) {
                        changePlayerUI(imgGiftRecord);
                    }
                }
            }

            @Override
            public void dismiss() {
                chatPopupWindow.dismiss();
            }
        });
        rv.setAdapter(chatAdapter);
    }

    private void initSendGiftPopupWindow() {
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.lg_live_send_gift_all));
        data.add(getString(R.string.lg_live_send_gift_type1));
        data.add(getString(R.string.lg_live_send_gift_type2));
        sendGiftPopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_chat_menu, null);
        sendGiftPopupWindow.setContentView(rootView);
        // One third of the screen width in pixels, e.g. 1080 px wide gives 360 px.
        sendGiftPopupWindow.setWidth(getResources().getDisplayMetrics().widthPixels / 3);
        sendGiftPopupWindow.setFocusable(true);
        sendGiftPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sendGiftPopupWindow.setOutsideTouchable(true);
        sendGiftPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        sendGiftAdapter = new LGLiveGiftAdapter(data, new LGLiveGiftAdapter.OnItemClickListener() {
            @Override
            public void select() {
                sendGiftPopupWindow.dismiss();
            }
        });
        rv.setAdapter(sendGiftAdapter);
    }

    /**
     * No width is set here; changeGiftUI sets it to half or a third of the screen width before the
     * popup can be shown.
     */
    private void initGiftRecordPopupWindow() {
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.lg_live_gift_record_all));
        data.add(getString(R.string.lg_live_gift_record_today));
        data.add(getString(R.string.lg_live_gift_record_this_week));
        data.add(getString(R.string.lg_live_gift_record_last_week));
        giftRecordPopupWindow = new PopupWindow(context);
        @SuppressLint("InflateParams") View rootView = View.inflate(context, R.layout.lg_live_window_chat_menu, null);
        giftRecordPopupWindow.setContentView(rootView);
        giftRecordPopupWindow.setFocusable(true);
        giftRecordPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        giftRecordPopupWindow.setOutsideTouchable(true);
        giftRecordPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // Choosing a record period only closes the popup.
        giftRecordAdapter = new LGLiveGiftAdapter(data, new LGLiveGiftAdapter.OnItemClickListener() {
            @Override
            public void select() {
                giftRecordPopupWindow.dismiss();
            }
        });
        rv.setAdapter(giftRecordAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to a host that has gone.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgInfo:
                // showAsDropDown measures from the anchor's bottom-left corner: a -330dp x offset
                // puts the 320dp popup's right edge 10dp left of imgInfo, and -30dp lifts it.
                infoPopupWindow.showAsDropDown(imgInfo, -AppApplication.convertDpToPixel(context, 330),
                        -AppApplication.convertDpToPixel(context, 30));
                imgInfo.setBackgroundResource(R.drawable.lg_btn_line_select_background);
                break;
            case R.id.imgLine:
                // The popup is 34dp wide and moved 48dp left, which leaves a 14dp gap to the left
                // of imgLine.
                linePopupWindow.showAsDropDown(imgLine, -AppApplication.convertDpToPixel(context, 48),
                        -AppApplication.convertDpToPixel(context, 30));
                imgLine.setBackgroundResource(R.drawable.lg_btn_line_select_background);
                break;
            case R.id.imgVol:
                volumePopWindow.showAsDropDown(imgVol, -AppApplication.convertDpToPixel(context, 48),
                        -AppApplication.convertDpToPixel(context, 30));
                imgVol.setBackgroundResource(R.drawable.lg_btn_line_select_background);
                break;
            case R.id.imgTV:
                // The 187dp-tall popup is moved up 220dp from the anchor's bottom, so the list
                // sits above the button.
                TVPopupWindow.showAsDropDown(imgTV, 0, -AppApplication.convertDpToPixel(context, 220));
                // The popup opens on every tap, but the selection reset, mode change and channel
                // sync run only when the source changes, e.g. a second tap on imgTV just reopens
                // the list.
                if (clickID != R.id.imgTV) {
                    tvAdapter.checkTVToFirst();
                    clickID = R.id.imgTV;
                    changePlayerUI(null);
                    // Keeps the chat-channel list in step with the source picked from the player
                    // buttons.
                    chatAdapter.changeChat(getString(R.string.lg_live_chat_name_4));
                }
                break;
            case R.id.imgVideo:
                videoPopupWindow.showAsDropDown(imgVideo, 0, -AppApplication.convertDpToPixel(context, 130));
                if (clickID != R.id.imgVideo) {
                    videoAdapter.checkTVToFirst();
                    clickID = R.id.imgVideo;
                    changePlayerUI(null);
                    chatAdapter.changeChat(getString(R.string.lg_live_chat_name_5));
                }
                break;
            case R.id.tvLive1:
                // tvLive1 mode shows imgInfo and imgGift; changePlayerUI hides imgGift first, so
                // it is shown again here afterwards.
                if (clickID != R.id.tvLive1) {
                    changePlayerUI(imgInfo);
                    imgGift.setVisibility(View.VISIBLE);
                    chatAdapter.changeChat(getString(R.string.lg_live_chat_name_6));
                }
                break;
            case R.id.tvLive2:
                if (clickID != R.id.tvLive2) {
                    changePlayerUI(imgGiftRecord);
                    chatAdapter.changeChat(getString(R.string.lg_live_chat_name_7));
                }
                break;
            // Both ids share one case: imgGiftRecord opens record-only layout 2 and imgGift opens
            // send-plus-record layout 3.
            case R.id.imgGiftRecord:
            case R.id.imgGift:
                if (view.getId() == R.id.imgGiftRecord) {
                    changeGiftUI(2);
                } else {
                    changeGiftUI(3);
                }
                break;
            case R.id.rlSendGift:
                // Positive 4dp offset places the menu just below its anchor row.
                sendGiftPopupWindow.showAsDropDown(rlSendGift, 0,
                        AppApplication.convertDpToPixel(context, 4));
                break;
            case R.id.rlGiftRecord:
                giftRecordPopupWindow.showAsDropDown(rlGiftRecord, 0,
                        AppApplication.convertDpToPixel(context, 4));
                break;
            case R.id.tvChatName:
                chatPopupWindow.showAsDropDown(tvChatName, 0, 0);
                break;
            // Hides the gift panel first, then flips chat visibility, so this tap always leaves
            // the gift panel closed.
            case R.id.imgChatShow:
                llGiftView.setVisibility(View.GONE);
                if (rlChat.getVisibility() == View.VISIBLE) {
                    rlChat.setVisibility(View.GONE);
                } else {
                    rlChat.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgLiveClose:
                mListener.close();
                break;
            case R.id.llBackChat:
                llGiftView.setVisibility(View.GONE);
                break;
            // The volume row sits inside the volume popup's content; its listener is set in
            // initVolumePopupWindow.
            case R.id.llVolume:
                volumePopWindow.dismiss();
                break;
        }
    }

    /**
     * Implemented by the host Activity; close() is called when the close button is tapped.
     */
    public interface OnFragmentInteractionListener {
        void close();
    }

    /**
     * Hides all three mode-specific buttons, then shows the one passed in; TV and video modes pass
     * null and leave all three hidden.
     */
    private void changePlayerUI(View view) {
        imgInfo.setVisibility(View.GONE);
        imgGiftRecord.setVisibility(View.GONE);
        imgGift.setVisibility(View.GONE);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the panel: if it is open, it is hidden; if it is closed, the chat panel is shown,
     * the panel opens, and both tab labels go white before the chosen tab is highlighted. Both
     * adapters are reset either way, so the panel never reopens on an old choice. A showType other
     * than 2 or 3 opens the panel with no tab highlighted.
     */
    private void changeGiftUI(int showType) {
        if (llGiftView.getVisibility() == View.VISIBLE) {
            llGiftView.setVisibility(View.GONE);
            sendGiftAdapter.checkToFirst();
            giftRecordAdapter.checkToFirst();
        } else {
            sendGiftAdapter.checkToFirst();
            giftRecordAdapter.checkToFirst();
            rlChat.setVisibility(View.VISIBLE);
            llGiftView.setVisibility(View.VISIBLE);
            tvSendGift.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            tvGiftRecord.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            switch (showType) {
                case 2:
                    // Record-only layout hides the send selector and its divider and highlights
                    // the record tab.
                    rlSendGift.setVisibility(View.GONE);
                    vSendGift.setVisibility(View.GONE);
                    tvGiftRecord.setTextColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
                    // Half the screen width, e.g. 540 px on a 1080 px screen, against 360 px in
                    // layout 3 where the send selector shares the row.
                    giftRecordPopupWindow.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
                    break;
                case 3:
                    // Turns the send selector and divider back on, because layout 2 may have
                    // hidden them.
                    rlSendGift.setVisibility(View.VISIBLE);
                    vSendGift.setVisibility(View.VISIBLE);
                    tvSendGift.setTextColor(ContextCompat.getColor(context, R.color.color_5AAAF3));
                    giftRecordPopupWindow.setWidth(getResources().getDisplayMetrics().widthPixels / 3);
                    break;
            }
        }
    }
}
