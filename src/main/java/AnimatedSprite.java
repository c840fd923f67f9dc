/*
 * Builds a layered sprite from a header record and per-layer save records, each with an image
 * loaded by name. It draws the layers stacked at the header's anchor and hit-tests points against
 * them. init must run before addFrame: it sizes the frame and image arrays from the header's layer
 * count and rewinds the insert index that addFrame advances. pixel565At walks the layers from the
 * top down, and both pixelRgbAt and intersects rely on it.
 */
import javax.microedition.lcdui.Image;

class AnimatedSprite
{

    void reset()
    {
    }

    void setOptions(Transform transform)
    {
        options = transform;
    }

    /**
     * Any layer that never gets an addFrame keeps a blank SaveRecord and a null image, and
     * pixel565At skips null images.
     */
    void init(PointRecord pointrecord, Transform transform)
    {
        header = pointrecord;
        // A null transform keeps the previous frameOptions rather than clearing it.
        if(transform != null)
            frameOptions = transform;
        frames = new SaveRecord[header.layerCount];
        for(int i = 0; i < header.layerCount; i++)
            frames[i] = new SaveRecord();

        images = new Image[header.layerCount];
        frameIndex = 0;
    }

    void addFrame(SaveRecord saverecord, Transform transform)
    {
        // There is no bounds check, so more than layerCount calls after init throw
        // ArrayIndexOutOfBoundsException.
        frames[frameIndex] = saverecord;
        images[frameIndex] = Bytes.loadImage(frames[frameIndex].name);
        frameIndex++;
    }

    boolean ensureOptions()
    {
        // options is created lazily, so the flag check below does not dereference null after
        // setOptions(null).
        if(options == null)
            options = new Transform();
        return options.hasFlags();
    }

    boolean hasFrameOptions()
    {
        return frameOptions.hasFlags();
    }

    int getAnchor(Point2 point2)
    {
        // Writes the anchor into the caller's point; the return value is always 0.
        point2.setXY(header.anchorX, header.anchorY);
        return 0;
    }

    int getShowTime()
    {
        return header.showTime;
    }

    int pixel565At(Point2 point2)
    {
        // the 565 colour of the topmost opaque image pixel under the point; TRANSPARENT_KEY_565 (0xF81F) when nothing was hit
        int color565 = ColorBits.TRANSPARENT_KEY_565;
        int argb[] = new int[1];
        // The highest index is checked first because paint draws that layer last, so it is the one
        // on top.
        for(int i = header.layerCount - 1; i >= 0; i--)
        {
            // Shifts the point into this layer's local pixel space. Only the frame offset is
            // subtracted here, not the anchor.
            point2.moveBy(-frames[i].x, -frames[i].y);
            if(images[i] != null && point2.x >= 0 && point2.y >= 0 && point2.x < images[i].getWidth() && point2.y < images[i].getHeight())
            {
                images[i].getRGB(argb, 0, 1, point2.x, point2.y, 1, 1);
                // Any non-zero alpha counts as opaque.
                if((argb[0] & 0xff000000) != 0)
                    color565 = ColorBits.rgb888To565(argb[0]);
            }
            // Undoes the shift so the caller's point comes back unchanged, whether or not this
            // layer was hit.
            point2.moveBy(frames[i].x, frames[i].y);
            if(color565 != ColorBits.TRANSPARENT_KEY_565)
                break;
        }

        return color565;
    }

    int pixelRgbAt(Point2 point2)
    {
        return ColorBits.rgb565To888(pixel565At(point2));
    }

    boolean intersects(Point2 point2)
    {
        if(pixel565At(point2) == ColorBits.TRANSPARENT_KEY_565)
            return false;
        return true;
    }

    int getZero()
    {
        return 0;
    }

    void paint(int x, int y)
    {
        // Each layer is drawn at x minus the anchor plus its own offset; for example x=100,
        // anchorX=20 and offset 5 give 85.
        for(int k = 0; k < header.layerCount; k++)
            Bytes.drawImage(images[k], (x - header.anchorX) + frames[k].x, (y - header.anchorY) + frames[k].y);

    }

    void updateWithEvents(int i, ByteBlock colorChanges[])
    {
        for(int j = 0; j < header.layerCount; j++);
    }

    void update()
    {
        for(int i = 0; i < header.layerCount; i++);
    }

    void onTick(byte byte0)
    {
        for(int i = 0; i < header.layerCount; i++);
    }

    void onReset()
    {
        for(int i = 0; i < header.layerCount; i++);
    }

    Transform options = new Transform();
    PointRecord header = new PointRecord();
    Transform frameOptions = new Transform();
    SaveRecord frames[];
    Image images[];
    int frameIndex;
}
