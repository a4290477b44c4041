package BriteTix;

/** One code block of a CodeBlockTriple; nothing reads or writes a member of it. */
class CodeBlock {
}
