package selrovo;

/** The item that a ListNode holds. */
class Element
{
}
