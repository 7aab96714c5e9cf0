/*
 * Decodes bitmaps from bundled resources, byte arrays or file paths, optionally subsampled toward
 * a size requested in an ImageLoadArgs. It also saves and scales bitmaps, and exposes them as long
 * handles through GlobalRefManager. Every decode goes through doBitmapGet, which receives one
 * BitmapGet callback per source so that a single routine can run both a bounds-only pass and the
 * real decode. initialize must run before resource loading, because mResources is null until then.
 */
package com.ixbera.foobar2000;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class ImageTools {	    
	public static native long loadImageNamed2(String name, int width, int height);
    
    static Resources mResources;

    public static void initialize(Context ctx) {
        mResources = ctx.getResources();
    }
    
    public static long loadImageResource2(String name, ImageLoadArgs args) {
        Bitmap bitmap = loadImageResource(name, args);
        return GlobalRefManager.add(bitmap);
    }

    public interface BitmapGet {
        Bitmap get(BitmapFactory.Options options);
    }

    public static Bitmap loadImageResource(String name, ImageLoadArgs args) {
    	// Names are matched after lowercasing, so "AlienCat" works too; only "aliencat" is known,
    	// and any other name gives null.
    	name = name.toLowerCase();
    	Bitmap bitmap;
    	
        if ( name.equals("aliencat") ) {
        	final int rid = R.drawable.aliencat_512;
        	bitmap = doBitmapGet(args, new BitmapGet() {
				@Override
				public Bitmap get(BitmapFactory.Options options) {
					return BitmapFactory.decodeResource(mResources, rid, options);
				}
        	});
        } else {
        	bitmap = null;
        }
        
        return bitmap;
    }

    
    /**
     * A negative q selects PNG; otherwise q is a fraction from 0 to 1 turned into JPEG quality, so
     * 0.85 becomes 85. Any failure, including an unwritable path, is logged and gives false.
     */
    public static boolean saveImage(Bitmap img, String pathTo, float q) {
        try (FileOutputStream out = new FileOutputStream(pathTo)) {
            boolean ok;
            if (q < 0f) {
                ok = img.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, out);
            } else {
                ok = img.compress(Bitmap.CompressFormat.JPEG, Math.round(q * 100f), out);
            }
            out.flush();
            
            return ok;
        } catch (Throwable e) {
        	Utility.consoleOutput("Could not save bitmap, reason: " + e.getMessage());
        	return false;
        }
    }
    
    /**
     * Divides along the dimension that binds first: heights when the source is relatively wider
     * than the target, widths otherwise. For 4000x3000 into 400x400 the source is wider (1.33 >
     * 1), so the factor is 3000 / 400 = 7 after integer division; a source smaller than the target
     * gives 0, which BitmapFactory treats as 1.
     */
    static int calcSampleSize(int inWidth, int inHeight, int outW, int outH) {
    	float arIn = inWidth / (float)inHeight, arOut = outW / (float) outH;
    	if (arIn > arOut) return inHeight / outH;
    	else return inWidth / outW;
    }
    
    /**
     * With no args or no wanted size it decodes at full size; otherwise a bounds-only pass first
     * learns the type and dimensions. PNGs are still decoded in full, and other formats are
     * subsampled by calcSampleSize. In the subsampled case args.mWidth and mHeight hold the source
     * dimensions, not those of the returned bitmap. Any thrown failure is logged and gives null.
     */
    public static Bitmap doBitmapGet(ImageLoadArgs args, BitmapGet get) {
    	try {
	    	if (args == null || !args.haveWantedSize()) {
	        	Bitmap bitmap = get.get(null);
	        	if (args != null) {
		        	args.mWidth = bitmap.getWidth();
		        	args.mHeight = bitmap.getHeight();	        		
	        	}
	        	return bitmap;
	    	}
	        
	        BitmapFactory.Options myOptions = new BitmapFactory.Options();
	        myOptions.inJustDecodeBounds = true;
	        
	        // Decode bounds and type only
	        get.get(myOptions);

	        // PNGs are decoded at full size
	        if ( myOptions.outMimeType.equals("image/png") ) {
	        	Bitmap bitmap = get.get(null);
	        	args.mWidth = bitmap.getWidth();
	        	args.mHeight = bitmap.getHeight();
	        	return bitmap;
	        }
	
	        // Other formats are decoded subsampled towards the wanted size
                    
            args.mWidth = myOptions.outWidth;
            args.mHeight = myOptions.outHeight; 
            
            myOptions.inJustDecodeBounds = false;
            myOptions.inSampleSize = calcSampleSize(args.mWidth, args.mHeight, args.mWantWidth, args.mWantHeight);
            
            return get.get(myOptions);
	        
    	} catch (Throwable e) {
    		Utility.consoleOutput("Could not load bitmap: " + e.getMessage());
    	}
    	return null;    	
    }

    public static Bitmap bitmapFromData(final byte[] data) {
    	return bitmapFromData(data, null);
    }

    public static Bitmap bitmapFromPath(final String path) {
    	return bitmapFromPath(path, null);
    }
    
    public static Bitmap bitmapFromData(final byte[] data, ImageLoadArgs args) {
    	return doBitmapGet(args, new BitmapGet() {
			@Override
			public Bitmap get(BitmapFactory.Options options) {
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
    	});
    }

    public static Bitmap bitmapFromPath(final String path, ImageLoadArgs args) {
    	return doBitmapGet( args, new BitmapGet() {
			@Override
			public Bitmap get(BitmapFactory.Options options) {
				return BitmapFactory.decodeFile(path, options);
			}
    	});
    }
    
    /**
     * When createScaledBitmap hands back the same instance, or the source handle resolves to null,
     * hSource itself is returned, so no second handle is made for one bitmap; a scaled copy gets a
     * new handle.
     */
    public static long resizeBitmap2(long hSource, int width, int height) {
    	Bitmap source = (Bitmap) GlobalRefManager.resolve( hSource );
    	Bitmap ret = resizeBitmap(source, width, height);
    	if ( source != ret ) {
    		return GlobalRefManager.add( ret );
    	} else {
    		return hSource;
    	}
    }
    
    public static Bitmap resizeBitmap(Bitmap bmpSource, int width, int height) {
        if ( bmpSource == null ) {
        	return null;
        } else {
        	return Bitmap.createScaledBitmap( bmpSource, width, height, true );
        }
    }
}
