/*
 * Lets the user browse the file system in a grid and pick one file, which is returned to the
 * caller with RESULT_OK. The start folder and an optional extension filter come from the intent
 * extras. getAllFiles lists a folder into FileInfo entries: a ".." entry first outside the root,
 * every folder, and files only if their extension passes the filter. setAdapter then feeds these
 * entries to FileGridAdapter. A tap only selects and highlights an item, while a long press or the
 * Open menu item enters a folder, goes up, or returns the chosen file. mstrCurrentPath and
 * mnSelectedFilePosition are the shared state that every listing depends on, and both are kept
 * across instance-state saves.
 */
package com.belrenia.AnMath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class ActivityFileManager extends Activity {
	/**
	 * Selection value meaning nothing is selected; setAdapter receives it after every folder
	 * change, and the Open menu item is hidden while it is set.
	 */
	public final static int INT_INVALID_POSITION = -1;
	public static final String SELECTED_POSITION = "selected_position";
	public static final String CURRENT_PATH = "current_path";
	
	/**
	 * Starting folder when no usable FILE_FOLDER extra is given; setAdapter also treats a path
	 * equal to it as the root, where no ".." entry is added.
	 */
	public static final String STRING_ROOT_PATH = "/";
	public static final String STRING_FILE = "file";
	public static final String STRING_FOLDER = "folder";
	/**
	 * Type of the synthetic ".." entry that getAllFiles puts first in every non-root listing.
	 */
	public static final String STRING_UPPER_FOLDER = "upper_folder";
	public static final String STRING_EXTENSION_INITIAL = ".";
	/**
	 * Taken from the system property and appended after a folder name when the user enters that
	 * folder.
	 */
	public static final String STRING_PATH_DIV = System.getProperty("file.separator");
	
	/**
	 * File Information Class
	 */
	public class FileInfo {								// class just to store basic variables of a file	
		public String mstrParentDir = new String();
		public String mstrFileName = new String();
		public String mstrFileType = STRING_FILE;
		
		/**
		 * get file name without extension
		 * @return
		 */
		public String getNameWithNoExtension(){
			// Folders and ".." keep their full names, so a folder such as "v1.2" is not cut at its
			// dot.
			if (mstrFileType.equals(STRING_UPPER_FOLDER) ||  mstrFileType.equals(STRING_FOLDER)) {
				return mstrFileName;
			} else {
				if ((mstrFileName == null) || (mstrFileName.length() == 0)) {
					return "";
				}
				int nLastDotIndex = mstrFileName.lastIndexOf(".");
				// A dot at index 0 or as the last character is not treated as an extension:
				// ".hidden" and "name." come back unchanged, while "photo.jpg" gives "photo".
				if (nLastDotIndex > 0 && nLastDotIndex < (mstrFileName.length() - 1)) {
					return mstrFileName.substring(0, nLastDotIndex);
				} else {
					return mstrFileName;
				}
			}
		}
	
		/**
		 * get extension of the file
		 * @return
		 */
		public String getExtension() {
			if (mstrFileType.equals(STRING_UPPER_FOLDER) ||  mstrFileType.equals(STRING_FOLDER)) {
				return "";
			} else {
				if ((mstrFileName == null) || (mstrFileName.length() == 0)) {
					return "";
				}
				int nLastDotIndex = mstrFileName.lastIndexOf(".");
				if (nLastDotIndex > 0 && nLastDotIndex < (mstrFileName.length() - 1)) {
					// Takes everything after the last dot, so "archive.tar.gz" gives "gz"; the
					// same index test as in getNameWithNoExtension leaves ".hidden" and "name."
					// with no extension.
					return mstrFileName.substring(nLastDotIndex + STRING_EXTENSION_INITIAL.length());
				} else {
					return "";
				}
			}
		}
		
		public String getFullPathName() {
			// When built by getAllFiles from setAdapter, mstrParentDir ends with a slash, so plain
			// concatenation gives a full path such as "/sdcard/" + "a.png".
			return mstrParentDir + mstrFileName;
		}
	}

	/**
	 * Grid adapter over a FileInfo array; getView reads the outer activity's
	 * mnSelectedFilePosition, so changing that field and calling refill is enough to move the
	 * highlight.
	 */
	private class FileGridAdapter extends BaseAdapter {
        // Constructor
        public FileGridAdapter(Context context, FileInfo[] marrayFiles) {   
            mInflater = LayoutInflater.from(context);
            // The three fixed icons are decoded once per adapter; the unknown-file icon's size
            // also sets the thumbnail size in getFileIcon.
            mIconUnknownFile = BitmapFactory.decodeResource(context.getResources(),R.drawable.unknown_file_icon);
            mIconUpperFolder = BitmapFactory.decodeResource(context.getResources(),R.drawable.upper_folder_icon);
            mIconFolder = BitmapFactory.decodeResource(context.getResources(),R.drawable.folder_icon);
            setData(marrayFiles);
        }

        public void setData(FileInfo[] marrayFiles) {
        	// A null array is replaced by an empty one, so getCount returns 0 instead of failing.
        	if (marrayFiles == null) {
        		marrayFiles = new FileInfo[0];
        	}
        	this.marrayFiles = marrayFiles;
        }
        
        public int getCount() {
            return marrayFiles.length;                  
        }

        public Object getItem(int position) {
        	// Out-of-range positions, including INT_INVALID_POSITION, give null; the long-click
        	// handler and actionClickMenuOpenFile rely on this to ignore them.
        	if ((position < 0) || (position >= marrayFiles.length)) {
        		return null;
        	}
            return marrayFiles[position];
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // Reuses a recycled row and its ViewHolder when one is offered, inflating and tagging
            // a new row only otherwise, which avoids repeated findViewById lookups.
            if (convertView == null) {	
                convertView = mInflater.inflate(R.layout.image_text, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.child_TextView);
                holder.icon = (ImageView) convertView.findViewById(R.id.child_ImageView);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.text.setText(marrayFiles[position].getNameWithNoExtension());
            if (marrayFiles[position].mstrFileType.equals(ActivityFileManager.STRING_UPPER_FOLDER)) {
            	holder.icon.setImageBitmap(mIconUpperFolder);
            } else if (marrayFiles[position].mstrFileType.equals(ActivityFileManager.STRING_FOLDER)) {
                holder.icon.setImageBitmap(mIconFolder);
            } else {
            	// Plain files get a thumbnail when their extension is an image type, and the
            	// unknown-file icon otherwise.
            	holder.icon.setImageBitmap(ActivityFileManager.getFileIcon(marrayFiles[position], mIconUnknownFile));
            }
            // The background is set in both branches because a recycled view may still carry the
            // highlight from another position.
            if (position == mnSelectedFilePosition) {
            	convertView.setBackgroundColor(COLOR_HIGHLIGHTED_BACKGND);
            } else {
            	convertView.setBackgroundColor(Color.TRANSPARENT);
            }
            
            return convertView;
        }
        
        public void refill(FileInfo[] marrayFiles) {
        	// Swaps in a new array and redraws; setAdapter passes the cached mmfparrayFiles here,
        	// so the folder is not read from disk again.
        	this.marrayFiles = marrayFiles;
        	notifyDataSetChanged();
        }

	    private FileInfo[] marrayFiles = null;
	    private LayoutInflater mInflater;
	    private Bitmap mIconUnknownFile;
	    private Bitmap mIconUpperFolder;
	    private Bitmap mIconFolder;
	    
	    public class ViewHolder {
	        TextView text;
	        ImageView icon;
	    }
    }
    
    public static final int COLOR_HIGHLIGHTED_BACKGND = 0xFFCC6666;
    private GridView mgridView = null;
    /**
     * onCreate and setAdapter append a trailing slash when it is missing, because child paths are
     * built by plain concatenation onto this value.
     */
    private String mstrCurrentPath = "";                 // the path currently displaying
    private int mnSelectedFilePosition = INT_INVALID_POSITION;
    /**
     * Cached listing of the current folder, taken from the last rebuilt adapter so a single-tap
     * selection can refill the grid without rereading the folder.
     */
    private FileInfo[] mmfparrayFiles = null;
    /**
     * Allowed extensions from the semicolon-separated FILE_SHOWN_FILTER extra, e.g. "png;JPG"
     * becomes {"png", "JPG"}; null means every file is shown.
     */
    private String[] mstrlistFileFilter = null;

    /* first called when activity is created */
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.file_manager);
        getWindow().getDecorView().setBackgroundColor(Color.DKGRAY);
        setTitle(R.string.file_manager_title);

        mstrCurrentPath = STRING_ROOT_PATH;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// A bundle without FILE_FOLDER gives null here, which the next check turns into the
        	// root.
        	mstrCurrentPath = bundle.getString("FILE_FOLDER");
        	if ((mstrCurrentPath == null) || (mstrCurrentPath.length() == 0)) {
        		mstrCurrentPath = STRING_ROOT_PATH;
        	} else if (mstrCurrentPath.charAt(mstrCurrentPath.length() - 1) != ('/')) {
        		mstrCurrentPath = mstrCurrentPath + "/";
        	}
        	mstrlistFileFilter = bundle.getString("FILE_SHOWN_FILTER") == null ?
        			null : bundle.getString("FILE_SHOWN_FILTER").split(";");
        }  
        Boolean fIsDirectory = true;
        // A path that is missing or is not a folder is reported in a dialog and replaced by the
        // root, so the grid still opens.
        File currentFileFolder = new File(mstrCurrentPath);
    	if (!currentFileFolder.exists()) {
    		fIsDirectory = false;
    	} else if(!currentFileFolder.isDirectory()) {
    		fIsDirectory = false;
    	}
        if (!fIsDirectory) {
       		showErrorMsg(getString(R.string.file_manager_invalid_path) + " (" + mstrCurrentPath + ")");
       		mstrCurrentPath = STRING_ROOT_PATH;
        }

        mgridView = (GridView) findViewById(R.id.file_grid_view);
        mgridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View view, int position,  
                    long id) {  
                // A single tap only selects: it stores the position for the highlight and for the
                // Open menu item, then refills from the cache without leaving the folder.
                setAdapter(position, false);
            }
        });
        
        mgridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
        	@Override
        	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id){
        		// getItem returns null for out-of-range positions, in which case the long click is
        		// ignored.
        		final FileInfo fileInfo = (FileInfo) arg0.getAdapter().getItem(position);
        		if (fileInfo == null) {
        			return false;
        		}
        		if (fileInfo.mstrFileType.equals(STRING_FOLDER)) {
                    // A long press on a folder enters it and clears the selection, since positions
                    // from the old listing no longer apply.
                    mstrCurrentPath = mstrCurrentPath + fileInfo.mstrFileName + STRING_PATH_DIV;
            		((ActivityFileManager)(arg0.getContext())).setAdapter(INT_INVALID_POSITION);
        		} else if (fileInfo.mstrFileType.equals(STRING_UPPER_FOLDER)) {
    				// Starts before the trailing slash and cuts just after the previous one:
    				// "/sdcard/Pictures/" has length 17, so the scan begins at index 15, stops at
    				// index 7 and leaves "/sdcard/".
    				for (int i = mstrCurrentPath.length() - 2; i >= 0; i--) {
    					if (mstrCurrentPath.charAt(i) == '/') {
    						mstrCurrentPath = mstrCurrentPath.substring(0, i + 1);
    						break;
    					}
    				}
            		((ActivityFileManager)(arg0.getContext())).setAdapter(INT_INVALID_POSITION);
        		} else {
    				Intent intent=new Intent();
    				// The result carries the folder (ending with a slash) and the bare file name
    				// as two separate extras.
    				intent.putExtra("SelectedFilePath", fileInfo.mstrParentDir);
    				intent.putExtra("SelectedFileName", fileInfo.mstrFileName);

    		        setResult(RESULT_OK, intent);
    		        ActivityFileManager.this.finish();  
        		}
        		return false;
        	}
        });

        // Builds the first listing from scratch with nothing selected.
        setAdapter(INT_INVALID_POSITION);
        
        Toast.makeText(ActivityFileManager.this, getString(R.string.long_click_to_open), Toast.LENGTH_SHORT).show();
    }

    public void setAdapter(int nSelectedFilePosition) {
    	setAdapter(nSelectedFilePosition, true);
    }
    
    /** Makes sure the grid adapter is set appropriately.
     * 
     * @param nSelectedFilePosition
     *            - position of the selected item
     * @param fReconstructAdapter
     *            - if false and an adapter exists, only refill the existing adapter
     */
    public void setAdapter(int nSelectedFilePosition, boolean fReconstructAdapter) {
        // Root is judged before any slash is appended, so only a path of exactly "/" counts as
        // root and is shown without "..".
        boolean fRoot = false;
    	if (mstrCurrentPath.equals(STRING_ROOT_PATH)) {
    		fRoot = true;
    	}
        if (mstrCurrentPath.charAt(mstrCurrentPath.length() - 1) != ('/')) {
        	mstrCurrentPath = mstrCurrentPath + "/";
        }
        mnSelectedFilePosition = nSelectedFilePosition;
        // When the flag is false and an adapter exists, this is a selection change and the cached
        // array is reused; otherwise the folder is listed again and the new array is cached.
        if (mgridView.getAdapter() != null && !fReconstructAdapter) {
            ((FileGridAdapter) mgridView.getAdapter()).refill(mmfparrayFiles);
        } else {
            FileGridAdapter fileGridAdapter = new FileGridAdapter(this, getAllFiles(mstrCurrentPath, fRoot));
            mmfparrayFiles = fileGridAdapter.marrayFiles;
            mgridView.setAdapter(fileGridAdapter);
        }
    }
    
    /**
     * function to get all children of a path
     * 
     * @param queryPath
     * @param fRoot
     * @return
     */
    public FileInfo[] getAllFiles(String queryPath, boolean fRoot) {        
        // A path that is not a folder yields an empty array, without even a ".." entry.
        FileInfo[] arrayFilesTemp = new FileInfo[0];
        File fileQueryPath = new File(queryPath);
        if(fileQueryPath.isDirectory()) {
            String[] childrenNames = fileQueryPath.list();
            // File.list returns null when the folder cannot be read, and this case is treated as
            // an empty folder.
            if (childrenNames == null) {	// undetected error.
            	childrenNames = new String[0];
            }
            // First pass: wrap every child and count those to be shown, reserving one slot for
            // ".." outside the root; the second pass copies them into an array of exactly that
            // size.
            FileInfo[] arrayFilesTemp2 = new FileInfo[childrenNames.length];
            int nFilesTemp = 0;
            if(fRoot == false) {
            	// need upper_folder, but upper_folder must be shown even when we set to show certain type of files only.
            	nFilesTemp++;
            }
            for (int i = 0; i < childrenNames.length; i++) {
            	arrayFilesTemp2[i] = new FileInfo();
            	arrayFilesTemp2[i].mstrParentDir = queryPath;
            	arrayFilesTemp2[i].mstrFileName = childrenNames[i];
            	// Folders are counted regardless of the filter so that navigation is never blocked
            	// by it; plain files count only if their extension passes isShownFileType.
            	if(new File(queryPath + childrenNames[i]).isDirectory()) {
            		arrayFilesTemp2[i].mstrFileType = STRING_FOLDER;
            		nFilesTemp++;
            	} else {
            		arrayFilesTemp2[i].mstrFileType = STRING_FILE;
            		if (isShownFileType(arrayFilesTemp2[i].getExtension())) {
            			nFilesTemp++;
            		}
            	}
            }
            arrayFilesTemp = new FileInfo[nFilesTemp];
            
            int j = 0;
            // ".." is placed first with the current folder as its parent; opening it trims
            // mstrCurrentPath rather than using this path.
            if (fRoot == false) {
        		arrayFilesTemp[j] = new FileInfo();
        		arrayFilesTemp[j].mstrParentDir = queryPath;
        		arrayFilesTemp[j].mstrFileName = "..";
        		arrayFilesTemp[j].mstrFileType = STRING_UPPER_FOLDER;
        		j++;
            }
            
            for(int i = 0; i < childrenNames.length; i++) {
            	// Uses the same test as the counting pass, so j ends exactly at nFilesTemp.
            	if (arrayFilesTemp2[i].mstrFileType.equals(ActivityFileManager.STRING_FOLDER) ||
            			isShownFileType(arrayFilesTemp2[i].getExtension())) {
            		arrayFilesTemp[j] = arrayFilesTemp2[i];
            		j++;
            	}
            }
        } 
        
        return arrayFilesTemp;
    }
    
    /**
     * to check a file with extension strFileExtension whether to be shown in this application or not
     * if extension is null, return false; if no filter is set, return true.
     * @param strFileExtension
     * @return
     */
    boolean isShownFileType(String strFileExtension) {
    	// A file without an extension arrives here as "", which a filter accepts only if it
    	// contains an empty entry.
    	if (strFileExtension == null) {
    		return false;
    	}
    	if (mstrlistFileFilter == null) {
    		return true;
    	}
    	// Both sides are lowercased with Locale.US, so a "JPG" filter matches "photo.jpg".
    	for (int i = 0; i < mstrlistFileFilter.length; i++) {
    		if (mstrlistFileFilter[i] != null &&
    				mstrlistFileFilter[i].toLowerCase(Locale.US).equals(strFileExtension.toLowerCase(Locale.US))) {
    			return true;
    		}
    	}
    	return false;
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, ITEM0, Menu.NONE, getString(R.string.file_manager_menu_open));
        menu.add(Menu.NONE, ITEM1, Menu.NONE, getString(R.string.menu_help));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Rebuilt each time the menu opens, so Open appears only while a grid item is selected.
    	menu.clear();
        if (mnSelectedFilePosition >= 0) {
        	menu.add(Menu.NONE, ITEM0, Menu.NONE, getString(R.string.file_manager_menu_open));
        }
    	menu.add(Menu.NONE, ITEM1, Menu.NONE, getString(R.string.menu_help));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Menu ids start at Menu.FIRST and are matched in onOptionsItemSelected.
     */
    private static final int ITEM0 = Menu.FIRST;
    private static final int ITEM1 = Menu.FIRST + 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ITEM0:
                actionClickMenuOpenFile();
                break;
            case ITEM1:
                actionClickMenuHelp();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void actionClickMenuOpenFile() {
    	// getItem gives null for INT_INVALID_POSITION or an out-of-range position, so Open then
    	// does nothing; otherwise it acts like a long press on the selected item.
    	if (mgridView.getAdapter().getItem(mnSelectedFilePosition) == null) {
    		return;
    	}
    	FileInfo fileInfo = (FileInfo) mgridView.getAdapter().getItem(mnSelectedFilePosition);
        if (fileInfo.mstrFileType.equals(STRING_FOLDER)) {
            mstrCurrentPath = mstrCurrentPath + fileInfo.mstrFileName + STRING_PATH_DIV;
    		setAdapter(INT_INVALID_POSITION);
        } else if (fileInfo.mstrFileType.equals(STRING_UPPER_FOLDER)) {
			for (int i = mstrCurrentPath.length() - 2; i >= 0; i--) {
				if (mstrCurrentPath.charAt(i) == '/') {
					mstrCurrentPath = mstrCurrentPath.substring(0, i + 1);
					break;
				}
			}
    		setAdapter(INT_INVALID_POSITION);
        } else {
			Intent intent=new Intent();
			intent.putExtra("SelectedFilePath", fileInfo.mstrParentDir);
			intent.putExtra("SelectedFileName", fileInfo.mstrFileName);
	        setResult(RESULT_OK, intent);
    		ActivityFileManager.this.finish();  
        }
    }
       
    private void actionClickMenuHelp() {
    	Toast.makeText(ActivityFileManager.this, getString(R.string.long_click_to_open), Toast.LENGTH_SHORT).show();
    }
        
    
    /**
     * The dialog's OK button only dismisses it, and the activity stays open.
     */
    public void showErrorMsg(String strErrorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        });
        builder.setTitle(getString(R.string.error));
        builder.setMessage(strErrorMsg);
        AlertDialog alert2 = builder.create();
        alert2.show();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Selection and current folder are saved so that onRestoreInstanceState can list the same
        // folder with the same highlight.
        outState.putInt(SELECTED_POSITION, mnSelectedFilePosition);
        outState.putString(CURRENT_PATH, mstrCurrentPath);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle mysave) {
        super.onRestoreInstanceState(mysave);
        mnSelectedFilePosition=mysave.getInt(SELECTED_POSITION);
        mstrCurrentPath=mysave.getString(CURRENT_PATH);
        // Rebuilds the adapter from disk for the restored path, replacing the listing that
        // onCreate built from the intent extras.
        setAdapter(mnSelectedFilePosition);
    }
	
	@Override 
	public void  onDestroy() 
	{          
	  
	   if (this.isFinishing()) {
		  setResult(RESULT_CANCELED, null);
		  
	   }	
	   super.onDestroy(); 
	}
	
	/**
	 * obtain the corresponding icon of a file
	 * @param file_store
	 * @param defaultBitmap
	 * @return
	 */
	public static Bitmap getFileIcon(FileInfo file_store, Bitmap defaultBitmap)
	{
		Bitmap retBitmap = defaultBitmap;
		// Only the png, jpg, jpeg and bmp extensions, in any case, are decoded as thumbnails; all
		// other files keep the default icon.
		if (file_store.getExtension().equalsIgnoreCase("png")
				|| file_store.getExtension().equalsIgnoreCase("jpg")
						|| file_store.getExtension().equalsIgnoreCase("jpeg")
							|| file_store.getExtension().equalsIgnoreCase("bmp")) {
			// The thumbnail is sized to the default icon's width and height so every cell shows
			// equal icons, and a failed decode falls back to the default.
			retBitmap = decodeSampledBitmapFromFile(file_store.getFullPathName(),
					defaultBitmap.getWidth(), defaultBitmap.getHeight() );
			if (retBitmap == null) {
				retBitmap = defaultBitmap;
			}
		}
		return retBitmap;
	}
	
    /**
     * Returns the largest power of 2 that keeps both halved sides at least as large as requested.
     * For example, a 1000x800 image against a 64x64 request gives 8.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Compares areas first; the loop then stops as soon as either halved side divided by the
        // next factor would drop below the requested size.
        if (height * width > reqHeight * reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // image is larger than requested, so halve it until it nears the requested size
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    
    public static Bitmap decodeSampledBitmapFromFile(String strFileName,
            int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and allocates
        // no pixels, so a large image is measured cheaply.
        BitmapFactory.decodeFile(strFileName, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode loads the image already reduced by inSampleSize and returns null for
        // unreadable files, which getFileIcon replaces with the default icon.
        Bitmap bm = BitmapFactory.decodeFile(strFileName, options);
        if (bm != null) {
        	// need to scale the pic to exactly the size of default bitmap
            bm = Bitmap.createScaledBitmap(bm, reqWidth, reqHeight, true);
        }
        return bm;
    }
}
