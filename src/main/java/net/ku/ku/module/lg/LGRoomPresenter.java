/*
 * Presenter for LGRoomActivity: it creates an LGRepository over a NetRepository when constructed,
 * and the activity calls its onStart and onStop from its own matching lifecycle methods.
 */
package net.ku.ku.module.lg;

import net.ku.ku.module.common.appstate.ActivityPresenter;
import net.ku.ku.module.lg.repository.LGRepository;
import net.ku.ku.module.lg.repository.NetRepository;

public class LGRoomPresenter extends ActivityPresenter<LGRoomActivity> {

    private LGRepository<NetRepository> repository;

    public LGRoomPresenter(LGRoomActivity activity) {
        super(activity);
        this.repository = new LGRepository<>(new NetRepository());
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
