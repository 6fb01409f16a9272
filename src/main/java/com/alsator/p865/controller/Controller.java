/*
 * Sets up the app's default project paths, permissions, user and content container, then builds
 * the handler list and fans lifecycle events out to it. The project directory is
 * Globals.directoryProjects()/0, and it is created once external storage write access is known to
 * be granted: at construction when already granted, or later in onRequestPermissionsResult. The
 * content container is pushed onto the opened-container stack before any handler is created. Each
 * forwarded lifecycle call runs the base implementation first, then every handler in list order.
 */
package com.alsator.p865.controller;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.alsator.p865.MainActivity;
import com.alsator.p865.globals.Globals;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Controller extends BaseHandler implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Handlers in registration order; all forwarding methods iterate this list, and dispose sets
     * it to null, so no forwarding call may follow dispose.
     */
    private ArrayList<BaseHandler> _handlers;

    public Controller()
    {
        // Keeps the device screen on for as long as the shared activity's window is shown.
        MainActivity.getSharedActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Applying default Project ID value
        _model.getProject().setProjectId(0);

        // Applying default System files paths
        _model.getProject().setDirectoryProject(new File(Globals.directoryProjects(), String.valueOf(_model.getProject().getProjectId())));
        // These paths hang off the directory set just above, which is built from the project ID,
        // so the ID must be assigned first; with ID 0 the package file is
        // Globals.directoryProjects()/0/data.exp.
        _model.getProject().setFilePathPackage(new File(_model.getProject().getDirectoryProject(), "data.exp"));
        _model.getProject().setFilePathProjectXML(new File(_model.getProject().getDirectoryProject(), "project.xml"));
        _model.getProject().setFilePathDataXML(new File(_model.getProject().getDirectoryProject(), "data.xml"));
        _model.getProject().setFilePathSystemXML(new File(_model.getProject().getDirectoryProject(), "system.xml"));

        // Checking application permissions and creating application system directories
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();
            // Only permissions not yet granted are collected; e.g. with storage granted and camera
            // denied, directories are created now and only CAMERA is requested.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            else {
                // Directories are created right away only when storage write access is already
                // granted; otherwise creation waits for onRequestPermissionsResult.
                createDirectories();
            }
            if (permissions.size() > 0) {
                // Request code 0 is used; the result callback does not look at it.
                ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), permissions.toArray(new String[0]), 0);
            }
        }
        else {
            // Before Android M permissions are granted at install time, so directories are created
            // unconditionally.
            createDirectories();
        }

        // Applying User default properties
        _model.getUser().setUserId(0);

        // Assigning User to the Content Container
        _model.getContainerContent().setUser(_model.getUser());

        // Applying Content Container as opened
        _model.getOpenedContainers().push(_model.getContainerContent());

        // Initializing Handlers
        _handlers = new ArrayList<>();
        // Handlers are built after the user and content container are set up; DialogHandler and
        // EventsHandler register their model and container listeners in their constructors.
        _handlers.add(new WebHandler());
        _handlers.add(new LoginHandler());
        _handlers.add(new NotificationsHandler());
        _handlers.add(new TimelineHandler());
        _handlers.add(new NavigationHandler());
        _handlers.add(new DialogHandler());
        _handlers.add(new UpdateHandler());
        _handlers.add(new DataHandler());
        _handlers.add(new UsersHandler());
        _handlers.add(new SocialHandler());
        _handlers.add(new LikesHandler());
        _handlers.add(new MessagesHandler());
        _handlers.add(new SearchHandler());
        _handlers.add(new ActionHandler());
        _handlers.add(new BeaconHandler());
        _handlers.add(new MapHandler());
        _handlers.add(new GamesHandler());
        _handlers.add(new MomentsHandler());
        _handlers.add(new EventsHandler());
        _handlers.add(new ScanHandler());
        _handlers.add(new ChatbotHandler());
        _handlers.add(new RecommendationsHandler());

        // Loading and initializing User and Content Containers

        loadContainerAll(_model.getUser());
        // Runs after every handler has been constructed and has registered its listeners.
        initializeContainerAll(_model.getContainerContent());

    }

    public void dispose()
    {

        // Disposing Handlers
        for (BaseHandler handler : _handlers)
        {
            handler.dispose();
        }
        _handlers.clear();
        _handlers = null;

    }

    /**
     * Idempotent: each directory is created only if missing, so it may run both at construction
     * and from the permission callback.
     */
    private void createDirectories()
    {

        // Creating project directory
        if (!_model.getProject().getDirectoryProject().exists())
        {
            _model.getProject().getDirectoryProject().mkdirs();
        }

        // Creating files directory
        if (!Globals.directoryFiles().exists())
        {
            Globals.directoryFiles().mkdirs();
        }

    }

    // Pass events
    @Override
    public void applicationDidStart() {
        // Base handling runs before the handlers, in list order.
        super.applicationDidStart();
        for (BaseHandler handler : _handlers)
        {
            handler.applicationDidStart();
        }
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();
        for (BaseHandler handler : _handlers)
        {
            handler.applicationDidResume();
        }
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();
        for (BaseHandler handler : _handlers)
        {
            handler.applicationDidPause();
        }
    }

    @Override
    public void applicationDidStop() {
        super.applicationDidStop();
        for (BaseHandler handler : _handlers)
        {
            handler.applicationDidStop();
        }
    }

    @Override
    public void didReceiveRemoteNotification(HashMap<String, Object> userInfo) {
        super.didReceiveRemoteNotification(userInfo);
        for (BaseHandler handler : _handlers)
        {
            handler.didReceiveRemoteNotification(userInfo);
        }
    }

    //region Permissions

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions != null) {
            // permissions and grantResults are parallel arrays; only a granted
            // WRITE_EXTERNAL_STORAGE triggers directory creation, and a CAMERA result alone has no
            // effect.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    createDirectories();
                    break;
                }
            }
        }
    }

    //endregion

}
