/*
 * Models a constant-pool entry as a tag, two raw operands and an optional literal value. resolve
 * copies an entry into another pool. Class names and descriptors are mapped through a table on the
 * way, and referenced entries are copied through cp.copy. writeTo emits the entry's class-file
 * bytes, and printTo writes a one-line listing.
 */
package selrovo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Objects;

/** The constant-pool entries other than UTF-8: classes, literals, references and name-and-types. */
class PoolEntry
    extends Term
{
    final int tag;
    final int first;   // a pool index, or a method handle's kind
    final int second;  // a pool index
    final Object value; // the value of a numeric literal

    PoolEntry(int index, int tag, int first, int second, Object value)
    {
        super(index);
        this.tag = tag;
        this.first = first;
        this.second = second;
        this.value = value;
    }

    @Override
    public int hashCode()
    {
        // The index is not part of equality, so two entries at different indices with the same
        // contents are equal.
        return Objects.hash(tag, first, second, value);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof PoolEntry))
            return false;
        PoolEntry e = (PoolEntry) o;
        return e.tag == tag && e.first == first && e.second == second && Objects.equals(e.value, value);
    }

    @Override
    public int getKind()
    {
        return tag;
    }

    @Override
    public int resolve(ConstantPool cp, ConstantPool ncp, Map table)
    {
        switch (tag) {
            case ConstantPool.CLASS: {
                String name = cp.getString(first);
                // If a direct mapping exists it wins; otherwise the name is passed through
                // remapDescriptor with the same table.
                Object mapped = table == null ? null : table.get(name);
                return ncp.addClass(mapped != null ? (String) mapped
                                    : TypeDescriptors.remapDescriptor(name, table));
            }
            case ConstantPool.STRING:
                return ncp.addStringLiteral(cp.getString(first));
            case ConstantPool.METHOD_TYPE:
                // The remapped descriptor is added to ncp as a string, and the new entry points at
                // that index; the second operand is 0.
                return ncp.addEntry(tag, ncp.add(TypeDescriptors.remapDescriptor(cp.getString(first), table)), 0, null);
            case ConstantPool.NAME_AND_TYPE:
                // Only the descriptor is remapped; the member name is copied unchanged.
                return ncp.addNameAndType(cp.getString(first),
                                          TypeDescriptors.remapDescriptor(cp.getString(second), table));
            case ConstantPool.FIELDREF:
            case ConstantPool.METHODREF:
            case ConstantPool.INTERFACE_METHODREF:
                // Both operand indices are copied recursively, so the class and the name-and-type
                // they point at are mapped as well.
                return ncp.addEntry(tag, cp.copy(first, ncp, table), cp.copy(second, ncp, table), null);
            case ConstantPool.METHOD_HANDLE:
                // The first operand here is the handle's kind, not an index, so it is kept as is.
                return ncp.addEntry(tag, first, cp.copy(second, ncp, table), null);
            case ConstantPool.DYNAMIC:
            case ConstantPool.INVOKE_DYNAMIC:
                // The first operand is carried over unchanged; only the second index is copied
                // into ncp.
                return ncp.addEntry(tag, first, cp.copy(second, ncp, table), null);
            default:
                // The copy keeps only the literal value; its operands are 0.
                return ncp.addEntry(tag, 0, 0, value);
        }
    }

    @Override
    public void writeTo(DataOutputStream out)
        throws IOException
    {
        out.writeByte(tag);
        switch (tag) {
            // Each cast must match the tag: an INTEGER entry must hold an Integer, or the write
            // throws.
            case ConstantPool.INTEGER: out.writeInt((Integer) value); break;
            case ConstantPool.FLOAT: out.writeFloat((Float) value); break;
            case ConstantPool.LONG: out.writeLong((Long) value); break;
            case ConstantPool.DOUBLE: out.writeDouble((Double) value); break;
            case ConstantPool.CLASS:
            case ConstantPool.STRING:
            case ConstantPool.METHOD_TYPE:
                out.writeShort(first);
                break;
            case ConstantPool.METHOD_HANDLE:
                // The handle's kind is written as one byte, followed by the two-byte index.
                out.writeByte(first);
                out.writeShort(second);
                break;
            default:
                // Two-operand entries write both operands as shorts, in the order first, second.
                out.writeShort(first);
                out.writeShort(second);
        }
    }

    @Override
    public void printTo(PrintWriter out)
    {
        // Prints a literal's value, or the two raw operands otherwise: tag 10 with operands 3 and
        // 9 prints "#10 3 9".
        out.println("#" + tag + " " + (value != null ? value : first + " " + second));
    }
}
