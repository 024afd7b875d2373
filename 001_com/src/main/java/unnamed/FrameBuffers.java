/*
 * Holds the per-frame buffers: padded luma and chroma planes, each with a scratch copy, plus
 * per-macroblock motion vectors and types and a 4×4 block index grid. The no-argument constructor
 * leaves every array null.
 */
package unnamed;

public final class FrameBuffers
{
    public byte[] pixels;
    public byte[] scratchPixels;

    public byte[][] chromaPlanes;
    public byte[][] chromaScratch;

    public short[] motionVectors;
    public byte[] macroblockTypes;

    public int blockSize;
    public short[] blockIndex;

    public FrameBuffers()
    {
        this.blockSize = 4;
    }

    public FrameBuffers(int width, int height)
    {
        this.blockSize = 4;
        this.allocate(width, height);
    }

    private void allocate(int width, int height)
    {
        // Example: 176×144 gives 208·176 luma bytes, 99 macroblocks and 198 motion-vector shorts.
        int paddedWidth = width + 32;
        int paddedHeight = height + 32;

        int lumaSize = paddedWidth * paddedHeight;
        int chromaSize = lumaSize >> 2;

        int macroblocksX = width >> 4;
        int macroblocksY = height >> 4;

        this.pixels = new byte[lumaSize];
        this.scratchPixels = new byte[lumaSize];
        this.chromaPlanes = new byte[2][chromaSize];
        this.chromaScratch = new byte[2][chromaSize];

        this.motionVectors = new short[(macroblocksX * macroblocksY) * 2];
        this.macroblockTypes = new byte[macroblocksX * macroblocksY];

        // The 4×4 block grid gets one extra block on each side, and every entry starts at -1.
        this.blockIndex = new short[(height / this.blockSize + 2) * (width / this.blockSize + 2)];
        for (int i = 0; i < this.blockIndex.length; ++i)
        {
            this.blockIndex[i] = -1;
        }
    }
}
