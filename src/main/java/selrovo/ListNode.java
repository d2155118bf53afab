/*
 * Singly linked node pairing an Element with the following node, or null.
 */
package selrovo;

final class ListNode
{
    ListNode next;
    Element item;
    
    ListNode(final Element item, final ListNode next) {
        this.next = next;
        this.item = item;
    }
}
