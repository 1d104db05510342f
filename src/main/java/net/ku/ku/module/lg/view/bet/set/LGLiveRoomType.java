package net.ku.ku.module.lg.view.bet.set;

/**
 * A live room choice: the name shown in the list and the room code that a pick reports.
 */
public class LGLiveRoomType {
    private String name;
    private String room;

    public LGLiveRoomType(String name, String room) {
        this.name = name;
        this.room = room;
    }

    public String getName() {
        return name;
    }

    public String getRoom() {
        return room;
    }
}
