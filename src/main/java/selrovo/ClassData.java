package selrovo;

/** A method of a class file, as the frame analysis reads it. */
public interface ClassData
{
    CodeAttribute getCodeAttribute();

    String getDescriptor();

    ConstantPool getConstPool();
}
