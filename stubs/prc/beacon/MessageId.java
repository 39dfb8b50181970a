// Stand-in for the absent core of the push-registration (PRC) SDK: the id of the push message an
// action-log beacon is about.
package prc.beacon;

public final class MessageId {
    public final String id;

    public MessageId(String id) {
        this.id = id;
    }
}
