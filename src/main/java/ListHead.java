// Head of a singly linked list of ListNodes.
public final class ListHead {
    public ListNode head;
}
