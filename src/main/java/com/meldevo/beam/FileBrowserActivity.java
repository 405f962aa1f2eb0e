package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * File browser used to pick a file or a folder.
 */
public class FileBrowserActivity extends OblafenListActivity implements View.OnClickListener
{
    /** The mode how this browser is used: 0 picks files, 1 picks folders */
    private int mode = 0;

    /** The text view containing the current path */
    private TextView pathText;

    /** The only entry listed when browsing the root directory */
    private final static File ROOT_DIR = new File("/mnt");

    /** The current directory */
    private File currentDir;

    /** The adapter that handles file entries */
    private FileBrowserAdapter adapter;
    
    /**
     * Opens the browser with no start path, so onCreate starts at /sdcard. The picked path comes
     * back to the caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, int mode)
    {
        startWithPath(activity, null, requestCode, mode);
    }

    /**
     * Use this to specify start directory
     */
    public static void startWithPath(Activity activity, String startWithThisPath, int requestCode, int mode)
    {
        // The extra keys must match the ones onCreate reads and the ones used for the result. The
        // path extra is only put when non-null, so that onCreate's null check selects /sdcard.
        Intent i = new Intent(activity, FileBrowserActivity.class);
        if (startWithThisPath != null)
        {
            i.putExtra("EXTRA_PICK_FILE_ABS_PATH", startWithThisPath);
        }
        i.putExtra("EXTRA_MODE", mode);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.file_broswer);
        
        // Get browser mode
        Intent data = getIntent();
        // A missing mode extra means 0, so the browser picks files.
        mode = data.getIntExtra("EXTRA_MODE", 0);

        pathText = (TextView)findViewById(R.id.path_text);
        
        String startPath = getIntent().getStringExtra("EXTRA_PICK_FILE_ABS_PATH");
        if (startPath == null)
        {
            navigateTo("/sdcard");
        }
        else
        {
            File start = new File(startPath);
            // A start path that does not exist falls back to the root listing instead of an
            // unreadable directory.
            if (!start.exists())
            {
                navigateTo("/");
            }
            else
            {
                // Navigating by the absolute path keeps the back key's cut at the last "/" working
                // even when a relative path was passed in.
                navigateTo(start.getAbsolutePath());
            }
        }

        // Update interface based on mode
        if(mode == 1)
        {
            // show OK/CANCEL
            findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.select).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        }
        else
        {
            // hide OK/CANCEL
            findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }
        
        getListView().setSelector(R.drawable.gen_selector);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        
        // Handle back key
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // One level down
            String currentPath = currentDir.getAbsolutePath();
            // At "/" the back key ends the browser with RESULT_CANCELED. Anywhere else it climbs
            // one level.
            if(currentPath.equals("/"))
            {
                Intent intent = new Intent();
                setResult(RESULT_CANCELED, intent);
                finish();
            }
            else
            {
                // Cuts at the last "/". For example, "/sdcard/Music" becomes "/sdcard", and "/mnt"
                // becomes "", which navigateTo maps to "/".
                String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                navigateTo(parentPath);
            }
            // The key is consumed, so the default back handling does not also finish the activity.
            result = true;
        }
        else
        {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        // Get item
        FileEntry entry = (FileEntry)adapter.getItem(position);

        // Check type: 3 = back, 1 = file, 2 = folder
        if(entry.type == 3)
        {
            // This uses the same parent rule as the back key. The back entry only exists away from
            // the root, so the current path always has a parent here.
            String currentPath = currentDir.getAbsolutePath();
            String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
            navigateTo(parentPath);
        }
        else if(entry.type == 1)
        {
            // Get path
            String filePath = currentDir.getAbsolutePath() + "/" + entry.name;
            Log.logDebug("FileBrowserActivity: onlistItemClick: TYPE_FILE", filePath);

            // Return the path of the selected file to the caller
            Intent intent = new Intent();
            // The result uses the same extra key the caller used for the start path.
            intent.putExtra("EXTRA_PICK_FILE_ABS_PATH",
                    filePath);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if(entry.type == 2)
        {
            // Get path
            String folderPath = currentDir.getAbsolutePath() + "/" + entry.name;
            Log.logDebug("FileBrowserActivity: onlistItemClick: onlistItemClick", folderPath);

            // Browse to folder
            navigateTo(folderPath);
        }
    }

    /**
     * Navigate to the given path
     *
     * @param path The path to navigate to
     */
    private void navigateTo(String path)
    {
        // Hidden first so that a message left over from the previous directory does not stay on
        // screen.
        TextView errorMessage = (TextView)findViewById(R.id.error_message);
        errorMessage.setVisibility(View.GONE);

        // The empty path is root!
        if (path.length() == 0)
        {
            // An empty path appears when climbing above a top-level folder, for example "/mnt" to
            // "".
            path = "/";
        }

        File[] dirs = null;
        List files = null;
        // Get new current directory
        currentDir = new File(path);

        // Show path on screen
        pathText.setText(currentDir.getAbsolutePath());

        // Create list
        if("/".equals(path))
        {
            // The root listing is never the real content of "/": it holds only ROOT_DIR. Outside
            // it, the browser shows only what is reachable from there.
            dirs = new File[1];
            dirs[0] = ROOT_DIR;
            files = listEntries(dirs);
        }
        else
        {
            // listFiles returns null for a non-directory or on an I/O error. listEntries and the
            // check below both accept null.
            dirs = currentDir.listFiles();
            files = listEntries(dirs);
        }

        // Check if no files or folder found
        if (dirs == null || dirs.length < 1)
        {
            // Directory empty
            errorMessage.setText(getString(R.string.file_browser_no_files));
            errorMessage.setVisibility(View.VISIBLE);
        }
        else
        {
    		    // In folder mode the directory can have entries and yet none that are folders.
    		    // That case gets its own message. listEntries never returns null, so size() is
    		    // safe here.
    		    if (files.size() < 1 && mode == 1)
            {
                // No directories in this directory
                errorMessage.setText(getString(R.string.file_browser_no_folders));
                errorMessage.setVisibility(View.VISIBLE);
		        }
        }

        // Every listing except the root gets a back entry, even an empty directory, so the user
        // can always climb out.
        if(path.equals("/") == false)
        {
            FileEntry back = new FileEntry();
            back.type = 3;
            back.name = "back";
            files.add(back);
        }
        
        // Sorting happens after the back entry is added, so the comparator decides where it
        // appears.
        Collections.sort(files, new FileItemComparator());
        
        adapter = new FileBrowserAdapter(this, this, R.layout.file_broswer_row,
                files);
        adapter.notifyDataSetChanged();
        getListView().setAdapter(adapter);
    }

    /**
     * List the entries of a directory; in folder mode only folders
     *
     * @param dirs Entries of the current directory
     * @return List
     */
    private List listEntries(File[] dirs)
    {
        // Type 2 is a folder and type 1 is a file. Mode 0 keeps every entry and mode 1 keeps only
        // folders. A null array gives an empty list. For example, mode 1 with [a.txt, Music]
        // yields [Music].
        FileEntry entry;
        List dir = new ArrayList(10);
        if(dirs != null)
        {
            for (File file : dirs)
            {
                entry = new FileEntry();
                if(file.isDirectory())
                {
                    entry.type = 2;
                }
                else
                {
                    entry.type = 1;
                }
                entry.name = file.getName();

                boolean isDir = false;
                if (mode == 1 && entry.type == 2)
                {
                    isDir = true;
                }

                if (mode == 0 || isDir)
                {
                    dir.add(entry);
                }
            }
        }
        return dir;
    }

    /**
     * Select the current directory.
     */
    private void selectCurrentDirectory()
    {
        // Check before returning selected folder
        if (currentDir.isDirectory()) {
            // Only an existing directory is returned. Otherwise the tap does nothing and the
            // browser stays open.
            String dirPath = currentDir.getAbsolutePath();

            // Return the path of the selected folder to the caller
            Intent intent = new Intent();
            intent.putExtra("EXTRA_PICK_FILE_ABS_PATH",
                    dirPath);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        //CHOOSE button was tapped/clicked
        if (id == R.id.select)
        {
            // The select and cancel buttons only get this listener in mode 1.
            selectCurrentDirectory();
        }
        else if (id == R.id.cancel)
        {
            // Finishing without setResult hands the caller Activity's default RESULT_CANCELED.
            finish();
        }
    }
}
