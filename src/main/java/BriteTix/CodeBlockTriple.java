package BriteTix;

/**
 * Holds three CodeBlock references named x, y and tk; the no-argument constructor fills each with
 * a new block, the other stores the given ones.
 */
class CodeBlockTriple {
    public CodeBlock cblk_x;
    public CodeBlock cblk_y;
    public CodeBlock cblk_tk;

    public CodeBlockTriple() {
        cblk_x = new CodeBlock();
        cblk_y = new CodeBlock();
        cblk_tk = new CodeBlock();
    }

    public CodeBlockTriple(CodeBlock xBlock, CodeBlock yBlock, CodeBlock tkBlock) {
        cblk_x = xBlock;
        cblk_y = yBlock;
        cblk_tk = tkBlock;
    }
}
