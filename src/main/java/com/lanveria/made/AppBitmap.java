/*
 * Renders text into ARGB_8888 bitmaps and passes their raw pixels to native code, and also holds
 * helpers that copy asset images to disk, delete files and save a bitmap to the device gallery.
 * Text goes through createTextBitmap, then resetPaint, which configures one shared Paint and loads
 * fonts from the assets' fonts folder through a cache. The iMultiLine bit flags then pick one of
 * three drawing paths, and initNativeObject copies the finished pixels into a byte array for
 * nativeInitBitmapDC. All state is static, so setContext must run before any font is loaded, and
 * TEXTURE_MAX must be set before text bitmaps are sized.
 */
package com.lanveria.made;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.common.utils.UtilTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Every member is static, so one Paint, one TextPaint and one font cache are shared by all calls
 * in the process.
 */
public class AppBitmap {
    private static Context mContext = null;
    /**
     * Upper bound for text bitmap width and height; sizes are clamped to it, so it must be set
     * above zero before createTextBitmap runs.
     */
    public static int TEXTURE_MAX = 0;
 
    /**
     * In the alignment codes the high nibble is vertical (1 top, 2 bottom, 3 middle) and the low
     * nibble is horizontal (1 left, 2 right, 3 center), so 0x23 means bottom and centered.
     */
    private static final int ALIGNTOPLEFT = 0x11;

    private static final int ALIGNTOPRIGHT = 0x12;

    private static final int ALIGNTOP = 0x13;

    private static final int ALIGNBOTTOMLEFT = 0x21;

    private static final int ALIGNBOTTOMRIGHT = 0x22;

    private static final int ALIGNBOTTOM = 0x23;

    private static final int ALIGNLEFT = 0x31;

    private static final int ALIGNRIGHT = 0x32;

    private static final int ALIGNCENTER = 0x33;
    
    /**
     * resetPaint reconfigures this single Paint on every call, so settings a caller made on an
     * earlier returned Paint are lost at the next call.
     */
    private static Paint mPaint = new Paint();
    
    /**
     * Receives a copy of mPaint's settings before each wrapped layout, because StaticLayout needs
     * a TextPaint.
     */
    private static TextPaint mTextPaint = new TextPaint();
    
    /**
     * Caches loaded typefaces by name. A failed load is not stored, so that font is retried on
     * every request.
     */
    private static final HashMap<String, Typeface> mFonts = new HashMap<String, Typeface>();

    public static void setContext(final Context context) {
        mContext = context;
    }

    /**
     * Returns null if the asset cannot be loaded; if setContext was never called, the resulting
     * NullPointerException is caught too, and null is returned.
     */
    private static Typeface getFont(final String fullpath) {
        if (!mFonts.containsKey(fullpath)) {
            try {
                final Typeface typeFace = Typeface.createFromAsset(
                        mContext.getAssets(),
                        "fonts/" + fullpath);
                mFonts.put(fullpath, typeFace);
                return typeFace;
            } catch (final Exception e) {
                return null;
            }
        } else {
            return mFonts.get(fullpath);
        }
    }

    /**
     * Measures the string with the given font, and if it is at least maxWidth wide, cuts it to the
     * characters that fit and appends "...". The string actually measured is stored through
     * AppActivity.dict_set_string, and its bounds are returned.
     */
    public static Rect getTextBounds(
            final String string, final String fontName, final int fontSize,
            final int maxWidth) {
        resetPaint(fontName, fontSize);

        final Rect ret = new Rect();
        mPaint.getTextBounds(string, 0, string.length(), ret);
        
        if (ret.width() >= maxWidth) {        	
            // breakText counts characters from the start whose width fits within maxWidth; the
            // appended "..." is measured afterwards, so it adds to that width.
            int length = mPaint.breakText(string, true, maxWidth, null);
            String str = string.substring(0, length) + "...";
            mPaint.getTextBounds(str, 0, str.length(), ret);
            AppActivity.dict_set_string("getTextBounds", "string", str);
        } else {
        	AppActivity.dict_set_string("getTextBounds", "string", string);
        }
        
        return ret;
    }

    /**
     * Returns the shared mPaint, cleared and set to white, left-aligned, anti-aliased text of the
     * given size.
     */
    private static Paint resetPaint(final String fontName, final int fontSize) {
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Align.LEFT);
        mPaint.setTextSize(fontSize);
        mPaint.setAntiAlias(true);

        // Only names ending in ".ttf" are looked up. For any other name the Paint keeps the
        // default typeface that reset left.
        if (fontName != null && fontName.length() > 0 &&
                fontName.endsWith(".ttf")) {
            final Typeface typeFace = getFont(fontName);
            if (typeFace != null) {
                mPaint.setTypeface(typeFace);
            } else {
                mPaint.setTypeface(null);
            }
        }

        return mPaint;
    }

    /**
     * Draws one line into a w by h canvas. x comes from measureText and y from the glyph bounds.
     * The translation by -rc.top shifts the drawing down so that glyph tops, which lie above the
     * baseline, land inside the bitmap.
     */
    private static void drawText(final Canvas canvas, final String text, final int w, final int h, final Paint paint, final int alignment) {
        final Rect rc = new Rect();
        paint.getTextBounds(text, 0, text.length(), rc);
        final int transY = -rc.top;

        final int mw = (int) paint.measureText(text);

        float x = 0;
        float y = 0;
        // Example for ALIGNCENTER with w=100, mw=40, h=50, rc.height()=20 and rc.top=-16: x=30,
        // y=15, and after the translation the baseline sits at 31. An unknown code leaves x and y
        // at 0, the same as top-left.
        switch (alignment) {
        case ALIGNTOPLEFT:
			x = 0;
			y = 0;
			break;
		case ALIGNTOPRIGHT:
			x = w - mw;
			y = 0;
			break;
		case ALIGNTOP:
			x = (w - mw)/2;
			y = 0;
			break;
		case ALIGNBOTTOMLEFT:
			x = 0;
			y = h - rc.height();
			break;
		case ALIGNBOTTOMRIGHT:
			x = w - mw;
			y = h - rc.height();
			break;
		case ALIGNBOTTOM:
			x = (w - mw)/2;
			y = h - rc.height();
			break;
		case ALIGNLEFT:
			x = 0;
			y = (h - rc.height())/2;
			break;
		case ALIGNRIGHT:
			x = w - mw;
			y = (h - rc.height())/2;
			break;
		case ALIGNCENTER:
			x = (w - mw)/2;
			y = (h - rc.height())/2;
			break;
        }

        canvas.save();
        canvas.translate(0, transY);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /**
     * Bits tested in the iMultiLine argument of createTextBitmap. The HTML bit takes precedence
     * over all the others.
     */
    private static final int TEXT_PROP_HTML = 0x0008;
    private static final int TEXT_PROP_BOLD = 0x0040;
    private static final int TEXT_PROP_UNDERLINE = 0x0200;
    private static final int TEXT_PROP_STROKE = 0x1000;
    private static final int TEXT_PROP_SKEWX = 0x00008000;
    
    /**
     * Produces no return value: each path hands its bitmap to initNativeObject. If a bitmap cannot
     * be allocated, the OutOfMemoryError is caught and nothing reaches native code.
     */
    public static void createTextBitmap(String string, String fontName, int fontSize,
            int alignment, int maxWidth,
            int maxHeight, int iMultiLine) {
        // An empty or null string becomes one space, so measuring and layout always have at least
        // one character.
        if (string == null || string.length() == 0) {
            string = " ";
        }

        if (maxWidth < 0) {
            maxWidth = 0;
        }

        if (maxHeight < 0) {
            maxHeight = 0;
        }
        
        Paint paint = resetPaint(fontName, fontSize);
        
        // The HTML path builds its own Paint with only the font size. The font name, style flags
        // and alignment are not applied, and the width is not clamped to TEXTURE_MAX.
        int isHtmlFlag = iMultiLine & TEXT_PROP_HTML;
        if(isHtmlFlag == TEXT_PROP_HTML)
        {
        	// As in the wrapping path below, a width of 0 becomes 8, since a bitmap needs a
        	// positive width.
        	if (maxWidth < 1) {
        		maxWidth = 8;
        	}
        	try{
        		Bitmap bitmap = getBitmapFromHtmlText(string, maxWidth, maxHeight, fontSize);
        		initNativeObject(bitmap);
        	}catch(OutOfMemoryError e){
        		e.printStackTrace();
        	}
        }
        else
        {
	        // Style flags set here apply to both the single-line and wrapped paths. In the wrapped
	        // path they reach the layout through mTextPaint.set.
	        int isBoldFlag = iMultiLine & TEXT_PROP_BOLD;
	        int isUnderLineFlag = iMultiLine & TEXT_PROP_UNDERLINE;
	        int isStroke = iMultiLine & TEXT_PROP_STROKE;
	        int isSkewX = iMultiLine & TEXT_PROP_SKEWX;
	        
	        if (isBoldFlag == TEXT_PROP_BOLD)
	        	paint.setFakeBoldText(true);
	        if (isUnderLineFlag == TEXT_PROP_UNDERLINE)
	        	paint.setUnderlineText(true);
	        if(isStroke == TEXT_PROP_STROKE)
	        {
	        	// Stroke mode draws a half-transparent outline 1 pixel wide instead of filled
	        	// glyphs.
	        	paint.setAlpha(125);
		        paint.setStyle(Style.STROKE);
		        paint.setStrokeWidth(1);
	        }
	        
	        if(isSkewX == TEXT_PROP_SKEWX)
	        {
	        	paint.setTextSkewX(-1);
	        }
	
	        // The single-line path runs only when no bit at all is set. For example,
	        // iMultiLine=0x40 (bold only) is not 0, so that text goes through the wrapping path.
	        if (iMultiLine == 0x00) {
	        	
	        	string = string.replaceAll("(\r\n|\n\r|\r|\n)", "");
	        	// Line breaks were removed above, so the width covers the whole text as one line;
	        	// the height is the full font extent from top to bottom.
	        	final int w = (int) Math.ceil(paint.measureText(string, 0, string.length()));
		        final FontMetricsInt fm = paint.getFontMetricsInt();
		        final int h = (int) Math.ceil(fm.bottom - fm.top);
		        
		        int textWidth = 0;
		        int textHeight = 0;
		        
		        // Each side is the larger of the requested and the measured size. For example, a
		        // measured width of 73.2 rounds up to 74; with maxWidth 60 the bitmap is 74 wide,
		        // and with maxWidth 120 it is 120 wide.
		        if (maxWidth >= w) {
		        	textWidth = maxWidth;
		        } else {
		        	textWidth = w;
		        }
		        
		        if (maxHeight >= h) {
		        	textHeight = maxHeight;
		        } else {
		        	textHeight = h;
		        }
		        
		        // Clamping here can make the bitmap narrower than the measured text, which is then
		        // cut off at the edge.
		        if (textWidth > TEXTURE_MAX) {
		        	textWidth = TEXTURE_MAX;
		        }
		        
		        if (textHeight > TEXTURE_MAX) {
		        	textHeight = TEXTURE_MAX;
		        }
	        	
	            try {
	                final Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
	                final Canvas canvas = new Canvas(bitmap);
	                
	                drawText(canvas, string, textWidth, textHeight, paint, alignment);
	
	                initNativeObject(bitmap);
	            } catch (final OutOfMemoryError e) {}
	        } else {
	        	// StaticLayout aligns only horizontally, so only the low nibble of the code
	        	// matters here. The vertical part is applied later through transY.
	        	Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL; 
	            switch (alignment) {
	            case ALIGNTOPLEFT:
	                align = Layout.Alignment.ALIGN_NORMAL;
	                break;
	            case ALIGNTOPRIGHT:
	                align = Layout.Alignment.ALIGN_OPPOSITE;
	                break;
	            case ALIGNTOP:
	                align = Layout.Alignment.ALIGN_CENTER;
	                break;
	            case ALIGNBOTTOMLEFT:
	                align = Layout.Alignment.ALIGN_NORMAL;
	                break;
	            case ALIGNBOTTOMRIGHT:
	                align = Layout.Alignment.ALIGN_OPPOSITE;
	                break;
	            case ALIGNBOTTOM:
	                align = Layout.Alignment.ALIGN_CENTER;
	                break;
	            case ALIGNLEFT:
	                align = Layout.Alignment.ALIGN_NORMAL;
	                break;
	            case ALIGNRIGHT:
	                align = Layout.Alignment.ALIGN_OPPOSITE;
	                break;
	            case ALIGNCENTER:
	                align = Layout.Alignment.ALIGN_CENTER;
	                break;
	            }
	          
	            // Copies the configured shared Paint, including bold, underline, stroke and skew,
	            // into the TextPaint the layout uses.
	            mTextPaint.set(paint);
	            if (maxWidth < 1) {
	            	maxWidth = 8;
	            }
	            
	            if (maxWidth > TEXTURE_MAX) {
	            	maxWidth = TEXTURE_MAX;
	            }
	            
	            // The width is fixed to maxWidth, so the text wraps there. A line spacing
	            // multiplier of 1 and extra spacing of 0 keep the font's natural line height.
	            StaticLayout layout = new StaticLayout(string, mTextPaint, maxWidth, align, 1, 0, false);
	            int realWidth;
	            int realHeight;
	            int transY = 0;
	            
	            realWidth = maxWidth;
	            // When the layout is shorter than maxHeight, the bitmap takes maxHeight and the
	            // text is shifted down. For example, with maxHeight 100 and a layout 40 tall,
	            // bottom codes shift it 60 and middle codes shift it 30. A taller layout sets the
	            // height itself with no shift.
	            if (layout.getHeight() < maxHeight) {
	            	realHeight = maxHeight;
		            switch(alignment)
		            {
		            case ALIGNTOPLEFT:
		            case ALIGNTOPRIGHT:
		            case ALIGNTOP:
		            	transY = 0;
		            	break;
		            case ALIGNBOTTOMLEFT:
		            case ALIGNBOTTOMRIGHT:
		            case ALIGNBOTTOM:
		            	transY = maxHeight - layout.getHeight();
		            	break;
		            case ALIGNLEFT:
		            case ALIGNRIGHT:
		            case ALIGNCENTER:
		            	transY = (maxHeight - layout.getHeight())/2;
		            	break;
		            }
	            } else {
	            	realHeight = layout.getHeight();
	            }

	            try {
	                final Bitmap bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
	                final Canvas canvas = new Canvas(bitmap);
	                canvas.translate(0, transY);
	                layout.draw(canvas);
	
	                initNativeObject(bitmap);
	            } catch (final OutOfMemoryError e) {}
	        }
        }
    }

    /**
     * A null bitmap yields null pixels, and then the native call is skipped.
     */
    private static void initNativeObject(final Bitmap bitmap) {
        byte[] pixels = getPixels(bitmap);
        if (pixels != null) {
        	nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
    }

    private static byte[] getPixels(final Bitmap bitmap) {
        if (bitmap != null) {
            // ARGB_8888 stores 4 bytes per pixel, so a 10x2 bitmap needs 80 bytes. The buffer
            // wraps the array, so the copy fills the returned array directly.
            final byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            final ByteBuffer buf = ByteBuffer.wrap(pixels);
            buf.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(buf);
            return pixels;
        }
        return null;
    }
    
    public native static int nativeCreateResImage(int type, int width, int height, int vhalign, byte[] pixels, int center);
    private native static void nativeInitBitmapDC(int width, int height, byte[] pixels);
    
    
    /**
     * Wraps the HTML at widthLimit using the default typeface, and uses the larger of the layout
     * height and hightLimit as the bitmap height. Returns null if allocation fails.
     */
    private static Bitmap getBitmapFromHtmlText(String text,int widthLimit,int hightLimit,int fontSize){
    	Paint paint  = new Paint();
    	paint.setAntiAlias(true);           
        paint.setTextSize(fontSize); 

        StaticLayout stlayout = new StaticLayout(Html.fromHtml(text), new TextPaint(paint), widthLimit, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        int _height = 0;

        if (stlayout.getHeight() > hightLimit)
        	_height = stlayout.getHeight();
        else
        	_height = hightLimit;
                
        Bitmap startBM   = null;
        
        try{
	        startBM = Bitmap.createBitmap(widthLimit, _height , Config.ARGB_8888 );
	        Canvas startC = new Canvas(startBM);
	        stlayout.draw(startC);
        }catch(OutOfMemoryError e){
        	 e.printStackTrace();
        	 startBM = null;
        }
        
        return startBM; 
    }
    
    /**
     * Lays the HTML out in a throwaway TextView at its natural size, or at exactly maxWidth by
     * maxHeight when both are positive, and returns the view's drawing cache bitmap. The paint and
     * alignment arguments are not read.
     */
    private static Bitmap getBitmapFromHtmlText(String html, int maxWidth, int maxHeight, Paint paint, final int alignment)
    {
            TextView tempTextView = new TextView(mContext);
            tempTextView.setText(Html.fromHtml(html));
            
            tempTextView.setDrawingCacheEnabled(true);
            // UNSPECIFIED specs let the view report the size the text needs without a limit.
            tempTextView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));    

            tempTextView.layout(0, 0, tempTextView.getMeasuredWidth(), tempTextView.getMeasuredHeight());
            
            if(maxWidth > 0 && maxHeight > 0)
            {
	            tempTextView.setWidth(maxWidth);
	            tempTextView.setHeight(maxHeight);
	            tempTextView.layout(0, 0, maxWidth, maxHeight);
            }

            tempTextView.buildDrawingCache();  
            
            return tempTextView.getDrawingCache();
    }
    
    /**
     * Any exception, such as one from a null path, is logged and reported as false.
     */
    public static boolean fileIsExists(final String filePath){
    	
    	try{
    		File f = new File(filePath);
    		if(f.exists()){
    			return true;
    		}else{
    			return false;
    		}
    		
    	}catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
    	
    }
    
    /**
     * Decodes an asset image and writes a PNG copy under the activity's image path. It returns the
     * decoded bitmap even when writing the copy fails.
     */
    public static Bitmap getImageFromAssetsFloder(final String fileName) { 
		AssetManager am = AppActivity.mActivity.getAssets();
    	Bitmap image = null; 
    	String savePath = AppActivity.mActivity.mImagePath; 
        String filePath = savePath + fileName;
        
        File file = new File(savePath); 
        if(!file.exists()){ 
            file.mkdirs();
        }else{ 
            
        	if(fileIsExists(filePath)){
        		Log.d("Tracer:", "Tracer getImageFromAssetsFloder filePath Exist" + filePath);
        		file.delete();
        	}
        }
    	
        try { 
        	InputStream is = am.open(fileName); 
            image = BitmapFactory.decodeStream(is); 
            is.close(); 
            // An undecodable asset returns null before any output file is opened.
            if (image == null) {
            	return null;
            }
            // The finally block closes the stream even when compress or flush throws. The
            // IOException still reaches the outer catch.
            FileOutputStream fos = new FileOutputStream(filePath);
            try {
	            image.compress(Bitmap.CompressFormat.PNG, 100, fos); 
	            fos.flush(); 
            } finally {
            	fos.close(); 
            }
        } catch (IOException e) { 
            e.printStackTrace(); 
        } 
        return image; 
    }
    
    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. Paths that
     * are neither files nor directories are left alone.
     */
    public static void deleteExistFile(final File file){
    	
	      if (file.isFile()) {
	          file.delete();
	      }else if(file.isDirectory()){
	          File[] childFile = file.listFiles();
	          // listFiles returns null when the directory cannot be read; the directory itself is
	          // then still attempted.
	          if (childFile == null || childFile.length == 0) {
	              file.delete();
	              return;
	          }
	          for (int i = 0; i < childFile.length; i++) {
	        	  deleteExistFile(childFile[i]);
	          }
	          file.delete();
	      }
    }
    
    public static long getAndroidSDFreeSize(){
	    StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long blockSize = sf.getBlockSize();
	    long freeBlocks = sf.getAvailableBlocks();
	    	// Converts bytes to whole MiB with integer division. For example, 1000 free blocks of
	    	// 4096 bytes is 4,096,000 bytes, which gives 3.
	    	return (freeBlocks*blockSize)/1024 /1024;
	}

    /**
     * Checks that external storage is mounted and has at least 1 MiB free, then writes the bitmap
     * as a JPEG into a freshly emptied folder, registers it with MediaStore and requests a media
     * scan. Each toast is posted with runOnUiThread, because a Toast must be shown on the UI
     * thread.
     */
    public static void saveImageToGallery(final Context context, Bitmap bmp) 
    { 
    	if (bmp == null)
    	{
    		Log.d("Tracer:", "Tracer AppBitmap.saveImageToGallery bmp ==null");
    		return;
    	}
    	
       String sdStatus = Environment.getExternalStorageState();
       
       if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){

    	   AppActivity.mActivity.runOnUiThread(new Runnable() {
    		   @Override
    		   public void run() {
    			   Toast.makeText(AppGame.mActivity, UtilTool.getMsg(AppGame.GetString("no_sdcard")), Toast.LENGTH_LONG).show();
    		   }
    	   });
    	   
    	   Log.d("Tracer", "Tracer: SD card not mounted");  
    	   return;
       }
       
       long nFreeSize = getAndroidSDFreeSize();
       Log.d("Tracer:", "Tracer AppBitmap.saveImageToGallery freeSize is"+ nFreeSize);
       // Free space is counted in whole MiB, so anything under 1 MiB counts as 0 and stops the
       // save.
       if (nFreeSize<1)
       {
    	   AppActivity.mActivity.runOnUiThread(new Runnable() {
    		   @Override
    		   public void run() {
    			   Toast.makeText(AppGame.mActivity, UtilTool.getMsg(AppGame.GetString("no_free_sdcard")), Toast.LENGTH_LONG).show();
    		   }
    	   });
    	   
    	   return;
       }
       
       File appDir = new File(Environment.getExternalStorageDirectory(), "jade");
       
       // The whole folder is removed first, so each save leaves only the newly written file in it.
       deleteExistFile(appDir);
       
       // mkdir creates just this one level, directly under the external storage root.
       if (!appDir.exists()) { 
           appDir.mkdir(); 
       } 
       
       String fileName = "byddzQRcode.jpg"; 
       File file = new File(appDir, fileName); 
       try { 
           FileOutputStream fos = new FileOutputStream(file);
           try {
	           // Quality 100 is the highest JPEG setting. A failure to open or write the file
	           // returns before any gallery registration.
	           bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	           fos.flush(); 
           } finally {
        	   fos.close(); 
           }
       } catch (FileNotFoundException e) { 
           e.printStackTrace(); 
           return;
       } catch (IOException e) { 
           e.printStackTrace(); 
           return;
       } 
         // insertImage copies the saved file into the MediaStore image collection. If the file is
         // not found, the success toast is skipped.
         try { 
             MediaStore.Images.Media.insertImage(context.getContentResolver(), 
                     file.getAbsolutePath(), fileName, null);
             AppActivity.mActivity.runOnUiThread(new Runnable() {
         		@Override
         		public void run() {
         			Toast.makeText(AppGame.mActivity, UtilTool.getMsg(AppGame.GetString("save_success")), Toast.LENGTH_LONG).show();
         		}
         	});
         } catch (FileNotFoundException e) { 
             e.printStackTrace(); 
         } 
         
        // The scan broadcast is sent even if the MediaStore insert failed, so the file can still
        // be indexed from its path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getAbsolutePath())))); 
    }
}
