import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JOptionPane;

// static image processing methods
public class ImageProc
{
    //***************************
    //**** Misc. conversions ****
    //***************************

    /** Read a rectangular part of an image and return it as a simple integer array.
	Returns null on error.
    */
    public static int[] imageToArray(Image im, int x0, int y0, int nx, int ny)
    {
	int[] imArray = new int[nx*ny];
	// Offset 0 and scansize nx store row r of the rectangle at imArray[r*nx] to
	// imArray[r*nx+nx-1].
	PixelGrabber pg = new PixelGrabber(im, x0,y0, nx,ny, imArray, 0, nx);
	try
	{
	    pg.grabPixels();
	}
	catch (InterruptedException e)
	{
	    System.err.println("interrupted while grabbing the pixels!");
	    return null;
	}
	// Only the ABORT bit is tested; in that case null is returned rather than a partly filled
	// array.
	if ((pg.getStatus()&ImageObserver.ABORT)!=0)
	{
	    System.err.println("image fetch aborted or errored");
	    return null;
	}
	return imArray;
    }

    /** Read a rectangular part of an image and return it in binary array form
	(-1 for non-zero pixels, 0 otherwise).
    */
    public static byte[] imageToBinaryArray(BufferedImage im, int x, int y, int nx, int ny)
    {
	// avoid array bounds exception
	if (x+nx > im.getWidth()) nx = im.getWidth()-x;
	if (y+ny > im.getHeight()) ny = im.getHeight()-y;
	// The image must be backed by an int buffer, one int per pixel, with rows stored back to back
	// at a stride equal to the image width; any other raster type fails the cast.
	int[] px = ((DataBufferInt)im.getRaster().getDataBuffer()).getData();
	byte[] data = new byte[nx*ny];
	int k=0;
	for (int i=0; i<ny; i++)
	{
	    int j0 = x+im.getWidth()*(y+i);
	    for (int j=0; j<nx; j++, k++)
	    {
		// -1 is 0xFF as a byte; pixels equal to 0 keep the array's initial 0.
		if (px[j0+j]!=0) data[k] = -1;
	    }
	}
	return data;
    }

    /**
     * Codes for the method argument of colorToGray.
     */
    static public final int RGBtoRed = 0;
    static public final int RGBtoGreen = 1;
    static public final int RGBtoBlue = 2;
    static public final int RGBtoGray = 3;
    static public final int RGBtoGreenBlue = 4;
    static public final int RGBtoHue = 5;
    static public final int RGBtoSat = 6;
    static public final int RGBtoMax = 7;
    static public final int RGBtoCb = 8;
    static public final int RGBtoCr = 9;
    static public final int RGBtoCg = 10;

    /** Create a new BufferedImage from an integer array, containing RGB values */
    public static BufferedImage imageFromArray(int[] imArray, int ic, int irh)
    {
	// TYPE_INT_ARGB takes the top byte of each int as alpha, so values of the form 0x00RRGGBB give
	// fully transparent pixels.
	BufferedImage bi = new BufferedImage(ic,irh,BufferedImage.TYPE_INT_ARGB);
	bi.setRGB(0,0, ic,irh, imArray, 0, ic);
	return bi;
    }

    /** Return a gray-level image in a byte array, from an integer color array.
	@param imArray the integer array of pixels
	@param ic, irh the image width (num. of columns) and height
	@param method can be one of RGBtoRed, RGBtoGreen, RGBtoBlue,
		RGBtoGray (average of the three), RGBtoGreenBlue, RGBtoHue, RGBtoSat,
		RGBtoMax, RGBtoCb, RGBtoCr or RGBtoCg
    */
    public static byte[] colorToGray(int[] imArray, int ic, int irh, int method)
    {
	byte[] result = new byte[ic*irh];
	for (int i=0; i<ic*irh; i++)
	{
	    int c = imArray[i];
	    // Pixels are read as 0xAARRGGBB; alpha is ignored by every method.
	    int red = (c>>16)&0xff;
	    int green = (c>>8)&0xff;
	    int blue = c&0xff;
	    double c1=0.0, c2=0.0; // tmp vars for intermediate operations
	    switch (method)
	    {
		case RGBtoRed:
		 // Levels above 127 become negative bytes (200 is stored as -56); readers must mask with
		 // 0xff.
		 result[i] = (byte)red;
		break;
		case RGBtoGreen:
		 result[i] = (byte)green;
		break;
		case RGBtoBlue:
		 result[i] = (byte)blue;
		break;
		case RGBtoGray:
		 result[i] = (byte)(0.5+(double)(red+green+blue)/3.);
		break;
		case RGBtoGreenBlue:
		 result[i] = (byte)(0.5*(float)green+0.5*(float)blue+0.5);
		break;
		case RGBtoHue:
		{
		    double rd = red/255.0;
		    double bl = blue/255.0;
		    double gr = green/255.0;
		    double max = Math.max(rd,Math.max(gr,bl));
		    double min = Math.min(rd,Math.min(gr,bl));
		    double hue = 0.0;
		    if (max==min)
		    {
			// Grey pixels have no defined hue and get 0; this break leaves the switch.
			result[i] = 0;
			break;
		    }
		    else if (max==rd) hue += 60*(gr-bl)/(max-min);
		    else if (max==gr) hue += 120+60*(bl-rd)/(max-min);
		    else hue += 240+60*(rd-gr)/(max-min);
		    if (hue<0.0) hue+=360.0;
		    // Example: pure blue has hue 240 and is stored as 120; hue 359 is stored as 180, so
		    // the result fits an unsigned byte.
		    result[i] = (byte)(hue/2+0.5); // rescale from [0,360) to [0,180]
		}
		break;
		case RGBtoSat:
		{
		    double rd = red;
		    double bl = blue;
		    double gr = green;
		    double max = Math.max(rd,Math.max(gr,bl));
		    double min = Math.min(rd,Math.min(gr,bl));
		    // Black would divide by zero, so its saturation is set to 0.
		    c1 = (max==0.0 ? 0.0 : (max-min)/max);
		    // Example: (255,128,0) gives (255-0)/255 = 1, stored as 255.
		    result[i] = (byte)(255.0*c1+0.5);
		}
		break;
		case RGBtoMax:
		 result[i] = (byte)(Math.max(red, Math.max(green, blue)));
		break;
		case RGBtoCb: // JPEG standard conversion to YCbCr:
		    // Cb = -0.148*red - 0.291*green + 0.439*blue + 128
		 result[i] = (byte)(128-0.148*red-0.291*green+0.439*blue+0.5);
		break;
		case RGBtoCr: // JPEG standard conversion to YCbCr:
		    // Cr = +0.439*red - 0.368*green - 0.071*blue + 128
		 result[i] = (byte)(128+0.439*red-0.368*green-0.071*blue+0.5);
		break;
		case RGBtoCg:
		    // Cg = -0.368*red + 0.439*green - 0.071*blue + 128
		 result[i] = (byte)(128-0.368*red+0.439*green-0.071*blue+0.5);
		break;
	    }
	}
	return result;
    }

    /** Return a gray-level image in a byte array, from an integer color array, according
	to some rule for mixing red, green and blue levels (linear combination with three
	coefficients).
	@param imArray the integer array of pixels
	@param ic, irh the image width (num. of columns) and height
	@param rr, rg, rb are the coefficients (normalized to sum 1)
    */
    public static byte[] colorToGray(int[] imArray, int ic, int irh, double rr, double rg, double rb)
    {
	byte[] result = new byte[ic*irh];
	// normalize coefficients
	double norm = rr+rg+rb;
	// Example: coefficients 2, 1, 1 become 0.5, 0.25, 0.25, keeping the output within 0..255 for
	// non-negative coefficients.
	if (norm!=1.0)
	{
	    rr/=norm; rg/=norm; rb/=norm;
	}
	for (int i=0; i<ic*irh; i++)
	{
	    int c = imArray[i];
	    result[i] = (byte)(rr*((c>>16)&0xff)+rg*((c>>8)&0xff)+rb*(c&0xff)+0.5);
	}
	return result;
    }

    //***********************************************************
    //**** Scaling and zooming images; use an image on disk. ****
    //***********************************************************

    public static BufferedImage autoZoom(String file, double[] coord,
		double zf, int maxwidth, int maxheight)
    {
	BufferedImage im=null;
	try { im = javax.imageio.ImageIO.read(new File(file)); }
	catch (Exception e)
	{
	    JOptionPane.showMessageDialog(I3S.frame,
		"Error while reading " + file);
	    System.err.println("ImageProc::autoZoom: Error while reading " + file + "\n" + e.getMessage() +
		"\n" + e.getCause() + "\n");
	    return null;
	}
	if (im==null) return null;
	return autoZoom(im, coord, zf, maxwidth, maxheight);
    }

    public static BufferedImage autoZoom(BufferedImage im, double[] coord,
		double zf, int maxwidth, int maxheight)
    {
        // coord holds {x0, y0, x1, y1} in pixels and is changed in place, so the caller's array
        // ends up clamped and zoomed.
        trimBox(coord, im.getWidth(), im.getHeight());
        // select rectangle zf times zoomed, and enlarged to keep aspect ratio
        coord[0]*=zf;
        coord[1]*=zf;
        // Each edge moves toward the image border by the fraction (1-zf): zf=1 keeps the box, zf=0
        // gives the whole image. Example: width 1000, x from 200 to 600, zf 0.5 gives x from 100
        // to 800.
        coord[2] -= (coord[2]-im.getWidth())*(1.0-zf);
        coord[3] -= (coord[3]-im.getHeight())*(1.0-zf);
        // The third and fourth arguments are the horizontal and vertical extents of the zoomed
        // box.
        return loadAndScale(im, (int) coord[0], (int) coord[1],
                    (int)(coord[2]-coord[0]), (int)(coord[3]-coord[1]),
                    maxwidth, maxheight);
    }

    private static void trimBox(double[] coord, int imwidth, int imheight)
    {
        if (coord[0]<0.0) coord[0] = 0.0;
        if (coord[1]<0.0) coord[1] = 0.0;
        if (coord[2]>=imwidth) coord[2] = imwidth-1;
        if (coord[3]>=imheight) coord[3] = imheight-1;
    }

    /** Return a rescaled subimage from file "file", restricting the original image to the selected rectangle,
        scaled to fit within maxwidth/maxheight while keeping the aspect ratio.
        Returns null if the file cannot be read or the selected rectangle is not larger than 100 pixels
        in each dimension.
    */
    public static BufferedImage loadAndScale(String file, int x0, int y0, int rheight, int rwidth,
                    int maxwidth, int maxheight)
    {
	BufferedImage im=null;
	try { im = javax.imageio.ImageIO.read(new File(file)); }
	catch (Exception e)
	{
	    JOptionPane.showMessageDialog(I3S.frame,
		"Error while reading " + file);
	    System.err.println("ImageProc::loadAndScale: Error while reading " + file + "\n" + e.getMessage() +
		"\n" + e.getCause());
	    e.printStackTrace();
	    return null;
	}
	if (im==null) return null;
	return loadAndScale(im, x0,y0, rheight, rwidth, maxwidth, maxheight);
    }
    

    /** Load a scaled image from disk, not showing bigger than the maximum dimensions
        (handy to avoid having to load huge images). Scaling preserves aspect ratio.
    */
    public static BufferedImage loadAndScale(String file, int maxwidth, int maxheight)
    {
	BufferedImage im=null;
	try { im = javax.imageio.ImageIO.read(new File(file)); }
	catch (Exception e)
	{
	    JOptionPane.showMessageDialog(I3S.frame,
		"Error while reading " + file);
	    System.err.println("ImageProc::loadAndScale: Error while reading " + file + "\n" + e.getMessage() +
		"\n" + e.getCause());
	    e.printStackTrace();
	    return null;
	}
	if (im==null) return null;
	return scale(im, maxwidth, maxheight);
    }

    public static BufferedImage loadAndScale(BufferedImage im, int x0, int y0, int rheight, int rwidth,
                    int maxwidth, int maxheight)
    {
	// selected region outside image?
	if (x0<0) { rheight+=x0; x0=0; }
	if (y0<0) { rwidth+=y0; y0=0; }
	// rheight is the horizontal extent and rwidth the vertical one, as they are checked against
	// getWidth and getHeight respectively.
	if (x0+rheight > im.getWidth()) rheight=im.getWidth()-x0;
	if (y0+rwidth > im.getHeight()) rwidth=im.getHeight()-y0;
	// Both extents must exceed 100 pixels after clipping, otherwise the result is null.
	if (rheight<=100 || rwidth<=100)
	{
	    System.err.println("ImageProc::loadAndScale: unrealistic parameters: "+x0+" "+y0+" "+rheight+" "+rwidth);
	    return null;
	}
	// scale & convert (the scaling operation must run on a standard
	// BufferedImage, otherwise not visible; not the case with the one
	// file returned by read(), apparently)
	BufferedImage buf2 = imageFromArray(imageToArray(im, x0,y0, rheight, rwidth), rheight, rwidth);
	return scale(buf2, maxwidth, maxheight);
    }

    /** Rescale an image so it has one dimension within the parameters, and a scaling
        factor as large as possible, such that the aspect ratio is preserved.
	Does not preserve transparent background.
    */
    public static BufferedImage scale(BufferedImage originalIm, int maxw, int maxh)
    {
        // The smaller of the two ratios wins so both limits hold. Example: 2000x1000 into 800x600
        // gives min(0.4, 0.6) = 0.4, so 800x400; smaller images are enlarged.
        double scaling = maxw/(double)originalIm.getWidth();
        double scaling2 = maxh/(double)originalIm.getHeight();
        if (scaling>scaling2) scaling=scaling2;
	return scale(originalIm, scaling);
    }

    /** Rescaling of an image by a given factor. Does not preserve transparent background.
    */
    public static BufferedImage scale(BufferedImage originalIm, double scaling)
    {
	// Sizes are truncated and then raised to at least 20 pixels, which stretches very thin images:
	// 1000x50 at 0.1 becomes 100x20 instead of 100x5.
	int w = (int)(originalIm.getWidth()*scaling);
	int h = (int)(originalIm.getHeight()*scaling);
	// no less than 20 pixels in each dimension
	if (w<20) w=20;
	if (h<20) h=20;
        // The compatible image comes from the default screen device, which needs a display;
        // outside one getDefaultScreenDevice throws HeadlessException.
        BufferedImage newImage = getCompatibleImage(w,h);
        Graphics2D g = newImage.createGraphics();
        // The transform is derived from the final w and h, not from scaling, so the truncated or
        // raised size is filled completely.
        g.drawRenderedImage(originalIm, AffineTransform.getScaleInstance(w/(double)originalIm.getWidth(),
                            h/(double)originalIm.getHeight()));
        g.dispose();
        return newImage;
    }

    //*****************************************
    //**** Image size determining routines ****
    //*****************************************

    /** Determine the image dimensions from the file header, using the reader for the file extension.
        Returns null on error.
    */
    public static Dimension getImageDimension(File imageFile)
    {
        int pos = imageFile.getName().lastIndexOf(".");
        if (pos == -1)
        {
            System.err.println("No extension for file: " + imageFile.getAbsolutePath());
            return null;
        }
        String suffix = imageFile.getName().substring(pos + 1);
        // Only the file name suffix selects the readers; the first reader that opens the file
        // decides the result.
        Iterator iter = ImageIO.getImageReadersBySuffix(suffix);
        while(iter.hasNext())
        {
            ImageReader reader = (ImageReader)iter.next();
            ImageInputStream stream = null;
            try
            {
                stream = new FileImageInputStream(imageFile);
                reader.setInput(stream);
                // Only the header of the first image is read, without decoding the pixels.
                int width = reader.getWidth(reader.getMinIndex());
                int height = reader.getHeight(reader.getMinIndex());
                return new Dimension(width, height);
    	    }
            catch (IOException e)
            {
               System.err.println("ImageProc::getImageDimension: Error reading " + imageFile.getAbsolutePath());
	       return null;
            }
            finally
            {
                // Runs also after the return inside try, so the reader is released on both success
                // and error.
                reader.dispose();
                try { if (stream != null) stream.close(); }
                catch (IOException e) { }
            }
        }
        System.err.println("Not a known image file: " + imageFile.getAbsolutePath());
        return null;
    }

    //**************************************
    //**** GUI creation aid routines ****
    //**************************************

    private static BufferedImage getCompatibleImage(int w, int h)
    {
	GraphicsEnvironment ge =
	    GraphicsEnvironment.getLocalGraphicsEnvironment();
	GraphicsDevice gd = ge.getDefaultScreenDevice();
	GraphicsConfiguration gc = gd.getDefaultConfiguration();
	BufferedImage image = gc.createCompatibleImage(w, h);
	return image;
    }

}
