/*
 * Controls a panel shown when there is no game. The constructor finds the views and registers the
 * close and confirm buttons. setData stores ball and date, setMessage fills the texts and show
 * makes the panel visible. Either button calls sendRSRequest, which forwards the stored values to
 * the listener, clears them and hides the panel.
 */
package net.ku.ku.module.ts.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import net.ku.ku.R;
import net.ku.ku.module.ts.data.TSGamesDataCenter;

public class TSNoGameMessageView implements View.OnClickListener{

    public interface TSNoGameMessageViewListener{
        void sendCT(int mode, String bpids);

        void sendCTMultiPass(String bpids, String jsonString);
    }

    private LinearLayout llNoGame;

    private TSNoGameMessageViewListener listener;

    private AppCompatTextView tvMessage;
    private AppCompatTextView tvTitle;

    private String ball = null;
    private String date = null;

    public TSNoGameMessageView(View view, Context context, TSNoGameMessageViewListener listener){
        this.listener = listener;
        llNoGame = view.findViewById(R.id.llNoGame);

        tvMessage = view.findViewById(R.id.tvMessage);
        tvTitle = view.findViewById(R.id.tvTitle);

        tvTitle = view.findViewById(R.id.tvTitle);

        view.findViewById(R.id.imgClose).setOnClickListener(this);
        view.findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    public void setData(String ball, String date){
        this.ball = ball;
        this.date = date;
    }

    public void setMessage(String title, String message){
        tvTitle.setText(title);
        tvMessage.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close and confirm behave the same way: both may send a request.
        if (id == R.id.btnConfirm || id == R.id.imgClose) {
            //click on rs
            sendRSRequest();
        }
    }

    public void show(){
        llNoGame.setVisibility(View.VISIBLE);
    }

    public boolean isShowing(){
        // Returns false when the layout has no llNoGame view instead of failing.
        return null != llNoGame && View.VISIBLE == llNoGame.getVisibility();
    }

    public void sendRSRequest(){
        // With ball null nothing is sent, but the fields are still cleared and the panel hidden. A
        // later tap therefore sends nothing until setData is called again.
        if (null != this.ball) {
            if (null == this.date) {
                //click on rs
                listener.sendCT(TSGamesDataCenter.getInstance().getMode(), this.ball);
            } else {
                // date is passed in the jsonString parameter.
                listener.sendCTMultiPass(this.ball, this.date);
            }
        }
        this.ball = null;
        this.date = null;
        llNoGame.setVisibility(View.GONE);
    }
}
