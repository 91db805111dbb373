/*
 * Stores downloaded plans on external storage, one folder per packet id under "plans/". Each
 * folder holds Java-serialized plan, version-data, snapshot and info files, plus media extras
 * named by extra id. downloadPlan fetches a plan through the request library, writes the plan,
 * data and snapshot files in the finish callback, then downloads extras on a new thread. That
 * thread reports progress and a final stopped, error or finished state to the listener. The
 * stopDownloads and errorDownloads flags are shared by UI callbacks, the abort buttons and that
 * worker thread. The getters read a file back and return null when it is absent or cannot be
 * deserialized.
 */
package com.elverex.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import obtalor.com.blowfish.Blowfish;
import obtalor.com.blowfish.OnErrorListener;
import obtalor.com.blowfish.OnFinishListener;
import obtalor.com.blowfish.exception.BlowFishError;

import com.elverex.R;
import com.elverex.api.FetchPlansInfoRequest;
import com.elverex.api.FetchSinglePlanRequest;
import com.elverex.helper.AlertHelper;
import com.elverex.helper.NetworkHelper;
import com.elverex.model.Alert;
import com.elverex.model.Extra;
import com.elverex.model.Plan;
import com.elverex.model.PlanInfo;
import com.elverex.model.PlanSnapshot;
import com.elverex.model.Point;

import it.app3.android.log.Log;
import it.app3.android.ut.helper.DialogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

  public void setStopDownloads(boolean stopDownloads) {
    this.stopDownloads = stopDownloads;
  }

  /**
   * In downloadPlan, downloadProgress and the final stopped/error/finished call run on the
   * background thread, not the UI thread.
   */
  public interface DownloadListener {
    void downloadStarted();

    void downloadStopped();

    void downloadFinished();

    void downloadProgress(int progress);

    void downloadError();
  }

  protected static final String TAG = DownloadManager.class.getSimpleName();

	/**
	 * Ends in "/plans/", so every path below is built by plain string concatenation.
	 */
	protected final String storageFolder;

  /**
   * Size tolerance used by isExtraDownloaded: a file may be this many bytes larger or smaller than
   * the declared size.
   */
  protected static final int EXTRA_DIM_ERROR_BYTES = 1;

	/**
	 * Volatile because it is set from the UI (abort buttons, stopDownloads()) and polled by the
	 * extras worker thread.
	 */
	protected volatile boolean stopDownloads;

  /**
   * Set by failed extra downloads and by storePlanData/storePlanInfo on IOException; reset at the
   * start of downloadPlan.
   */
  protected boolean errorDownloads;
	/**
	 * Shared by downloadPlan and both show*Dialog methods; each call replaces the previous
	 * instance.
	 */
	protected ProgressDialog dialog;
	
	private final static String FILE_SEPARATOR = "/"; 
	
	private final static String DATA_DAT = "data.dat";
	private final static String PLAN_DAT = "plan.dat";
  private final static String USER_DAT = "user.dat";

  private final static String INFO_DAT = "info.dat";
  private final static String SNAPSHOT_DAT = "snapshot.dat";

	/**
	 * Throws when external storage is not mounted, so callers must handle construction failure.
	 */
	public DownloadManager(Context applicationContext) throws Exception {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			storageFolder = applicationContext.getExternalFilesDir(null) + "/plans/";
      Log.d(TAG, "storageFolder: " + storageFolder);
		}else{
			throw new Exception("External storage not mounted");
		}
	}

  public String getStorageFolder() { return storageFolder; }

	/**
	 * For packet 42 this returns storageFolder + "42/".
	 */
	public String getPlanFolderPath(long idPacket){
		return storageFolder + Long.toString(idPacket) + "/";
	}

	public void removePlan(long idPacket){
    Log.d(TAG, "removing plan " + Long.toString(idPacket));

    File dir = new File(getPlanFolderPath(idPacket));
    boolean deleted = deleteDir(dir);
    Log.d(TAG, "deleted: " + deleted);
	}

  /**
   * Depth-first: children are removed before their directory. Deletion stops at the first failure
   * and returns false, leaving the rest in place.
   */
  private boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
      String[] children = dir.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteDir(new File(dir, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return dir.delete();
  }

	/**
	 * A plan counts as downloaded only when both data.dat and plan.dat exist; snapshot and info
	 * files are not checked.
	 */
	public boolean isPlanDownloaded(long packetId){
    File data = new File(getPlanFolderPath(packetId), DATA_DAT);
    File plan = new File(getPlanFolderPath(packetId), PLAN_DAT);
    return data.exists() && plan.exists();
	}

	/**
	 * A non-null, non-zero planId selects the plan directly; otherwise the snapshot's version id
	 * is used.
	 */
	public void downloadPlan(final Activity activity, final PlanSnapshot planSnapshot, Long planId, final DownloadListener listener){

    // Both flags are reset so a previous stop or error does not end this run immediately.
    stopDownloads = false;
    errorDownloads = false;

    if(NetworkHelper.networkNotConnected(activity)){
      DialogHelper.showDialog(activity, activity.getString(R.string.no_network_error), null);
      listener.downloadError();
      return;
    }

    dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));

    FetchSinglePlanRequest request;

    if(planId != null && planId != 0) {
      request = new FetchSinglePlanRequest(planId);
    } else{
      request = new FetchSinglePlanRequest(planSnapshot.getVersionId());
    }

    request.setOnFinishListener(new OnFinishListener<Plan>() {
      @Override
      public void onFinish(final Plan response, boolean valueFromCache) {
        Log.d(TAG, response.toString());

        dialog.dismiss();
        listener.downloadStarted();

        // storePlan must run first: it creates the packet folder, without which creating data.dat
        // throws and sets errorDownloads.
        storePlan(response);
        storePlanData(response);

        // The snapshot takes the server's version id before being saved, so it matches the version
        // written to data.dat.
        planSnapshot.setVersionId(response.getIdVersion());
        storePlanSnapshot(planSnapshot);

        // Stop takes priority over error when choosing the final callback. An error flagged while
        // storing plan data is still reported here, because downloadExtras does not clear it.
        new Thread(new Runnable() {
          @Override
          public void run() {
            downloadExtras(activity, response, listener);
            if(stopDownloads)
              listener.downloadStopped();
            else if(errorDownloads)
              listener.downloadError();
            else
              listener.downloadFinished();
          }
        }).start();
      }
    });


    request.setOnErrorListener(new OnErrorListener() {
      @Override
      public void onError(BlowFishError error) {
        dialog.dismiss();
        Log.e(TAG, "download plan for snap "+ planSnapshot.getVersionId() +" error");
        errorDownloads = true;
        listener.downloadError();
      }
    });

    Blowfish.start(request);
	}
	
	/**
	 * Counts all extras in a first pass, then downloads them point by point. It skips files
	 * already present and returns at the first stop or failure without a final progress call.
	 */
	protected void downloadExtras(Activity activity, Plan downloadPlan, DownloadListener listener){

		List<Point> pointList = new ArrayList<Point>();

		int percentage;
		// A float, so 100/total is not integer division: 8 extras with 3 done gives 12.5*3 = 37.5,
		// cast to 37. If points exist but no extras, 100/0f*0 is NaN and casts to 0.
		float total = 0;
		int extrasDone = 0;

		for(Point point: downloadPlan.getPointList()){

			pointList.add(point);

			List<Extra> extras = point.getExtrasList();
			
			total += extras.size();
		}

    Log.d(TAG, "download total " + total);
		
		for(Point point: pointList){
      Log.d(TAG, "downloading point " + point.getPointId());

			List<Extra> extras = point.getExtrasList();
			
			for(Extra extra: extras){
				// Builds the same name as getExtraPath: folder plus extra id plus an extension for
				// the three known types, none otherwise.
				String path = getPlanFolderPath(downloadPlan.getPacketId()) + extra.getExtraId();
										
				String contentType = extra.getType();				
				
				switch (contentType) {
				case "application/pdf":
          path += ".pdf";
					break;
					
				case "audio/mpeg":
          path += ".mp3";
					break;
					
				case "image/jpeg":
          path += ".jpg";
					break;

        default:
          break;
				}

				Log.d(TAG, "downloading extra " + extra.getExtraId());
				
				// An existing file within ±1 byte of the declared size is treated as complete and
				// not fetched again.
				if(!isExtraDownloaded(extra, path)){

					File extraFile =  new File(path);

          try{
            // mkdirs creates the whole path, including the last part, as directories. delete then
            // removes that empty final directory, leaving only the parent folders for the
            // download.
            extraFile.mkdirs();
            extraFile.delete();
          } catch (Exception e) {
            e.printStackTrace();
          }

          FileDownloader downloader;
          // A direct URL is used when present; otherwise the file is addressed by agency id and
          // extra id.
          if(extra.getUrl() != null)
            downloader = new FileDownloader(extra.getUrl(), path, null);
          else
            downloader = new FileDownloader(downloadPlan.getAgencyId(), extra.getExtraId(), path, null);

          File downloadResult = downloader.download();

          // A null result means failure: the partial file is removed and errorDownloads ends the
          // run below.
          if(downloadResult == null) {
            errorDownloads = true;
            extraFile.delete();
            Log.d(TAG, "download error for extra " + extra.getExtraId());
          }else{
            Log.d(TAG, "download finish for extra " + extra.getExtraId());
          }

					// Checked only after an actual download, so a stop request takes effect
					// between files, not while skipping present ones.
					if(stopDownloads || errorDownloads){
            Log.d(TAG, "download extra stopped or error");
						return;
          }
					else{
            Log.d(TAG, "downloaded file size " + extraFile.length());
            Log.d(TAG, "expected file size " + extra.getSize());
					}
				}
				else{
          Log.d(TAG, "extra already downloaded");
        }

				// Counts both downloaded and skipped extras, so progress reflects files ready on
				// disk.
				extrasDone++;
			}

      // Reported once per point, not per extra, so progress moves in steps sized by each point's
      // extras.
      percentage = (int)(100/total*extrasDone);

      Log.d(TAG, "download progress " + percentage);

      listener.downloadProgress(percentage);
    }
	}

  /**
   * downloadStarted fires before the network check, so an offline call sees started followed by
   * error. On success, each info is stored and its alerts added before downloadFinished.
   */
  public void downloadPlanInfoAndAddAlerts(final Activity activity, final String planIds, final DownloadListener listener){
    listener.downloadStarted();
    if(NetworkHelper.networkNotConnected(activity)){
      listener.downloadError();
      return;
    }

    FetchPlansInfoRequest request = new FetchPlansInfoRequest(planIds);

    request.setOnFinishListener(new OnFinishListener<List<PlanInfo>>() {
      @Override
      public void onFinish(List<PlanInfo> response, boolean valueFromCache) {
        for(PlanInfo planInfo: response){
          // The packet folder is not created here, so info.dat can only be written where the
          // folder already exists; on IOException errorDownloads is set.
          storePlanInfo(planInfo);
          for(Alert alert: planInfo.getAlertList())
            AlertHelper.addAlert(activity, alert);
        }
        listener.downloadFinished();
      }
    });


    request.setOnErrorListener(new OnErrorListener() {
      @Override
      public void onError(BlowFishError error) {
        Log.e(TAG, "download userPlansInfo " + planIds + " error");
        listener.downloadError();
      }
    });

    Blowfish.start(request);
  }
	
	/**
	 * data.dat holds the packet id and version id that isPlanToBeUpdated later compares against a
	 * snapshot.
	 */
	private void storePlanData(Plan response){

    String planFolder = getPlanFolderPath(response.getPacketId());

		File dataFile = new File(planFolder, DATA_DAT);

		try {
			dataFile.createNewFile();
			
			OutputStream out = new FileOutputStream(dataFile);

			PlanData planData = new PlanData(response.getPacketId(), response.getIdVersion());

			out.write(getBytes(planData));
			
			out.close();
		} catch (IOException e) {
			dataFile.delete();
      errorDownloads = true;
			e.printStackTrace();
		}
	}

  private void storePlanSnapshot(PlanSnapshot planSnapshot){

    // Mutates the caller's snapshot, so the flag is set both in memory and in the saved copy.
    planSnapshot.setInMyPlans(true);

    File snapshotFile = new File(getPlanFolderPath(planSnapshot.getPacketId()), SNAPSHOT_DAT);

    try {
      snapshotFile.createNewFile();

      OutputStream out = new FileOutputStream(snapshotFile);

      out.write(getBytes(planSnapshot));

      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Mirrors the naming in downloadExtras: extra 7 of type "audio/mpeg" in packet 42 gives
   * storageFolder + "42/7.mp3", and an unknown type gives "42/7".
   */
  public String getExtraPath(long extraId, String extraType, long packetId, boolean full){
    String path = getPlanFolderPath(packetId);
    switch (extraType) {
      case "application/pdf":
        path += extraId + ".pdf";
        break;

      case "audio/mpeg":
        path += extraId + ".mp3";
        break;

      case "image/jpeg":
        path += extraId + ".jpg";
        break;

      default:
        path += extraId;
        break;
    }

    return path;
  }

  public void stopDownloads(){
    this.stopDownloads = true;
  }

  /**
   * With a declared size of 1000, lengths 999 to 1001 are accepted; a missing file is never
   * accepted.
   */
  public boolean isExtraDownloaded(Extra extra, String path){
    File extraFile = new File(path);
    return extraFile.exists() && (
        extraFile.length() <= extra.getSize() + EXTRA_DIM_ERROR_BYTES && extraFile.length() >= extra.getSize() - EXTRA_DIM_ERROR_BYTES);
  }
	
	/**
	 * True only when the plan is on disk, its data.dat is readable, and the stored version differs
	 * from the snapshot's.
	 */
	public boolean isPlanToBeUpdated(PlanSnapshot planSnap){
		if(isPlanDownloaded(planSnap.getPacketId())) {
			PlanData planData = getPlanData(planSnap.getPacketId());

      if (planData != null && planData.getVersionId() != planSnap.getVersionId())
        return true;
		}

    return false;
	}

  /**
   * mkdirs returns false when the folder already exists; in that case the old plan.dat is deleted
   * before being rewritten.
   */
  public void storePlan(Plan plan){
    File planFolder = new File(getPlanFolderPath(plan.getPacketId()));
    File planFile = new File(getPlanFolderPath(plan.getPacketId()), PLAN_DAT);
    boolean ok = planFolder.mkdirs();
    if(!ok){
      planFile.delete();
    }

    try {
      planFile.createNewFile();

      OutputStream out = new FileOutputStream(planFile);

      out.write(getBytes(plan));

      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the file into an array sized to its length with a single read. It returns null when the
   * file is missing or deserialization fails.
   */
  protected PlanData getPlanData(long packetId){
    File dataFile = new File(getPlanFolderPath(packetId), DATA_DAT);
    Object o = null;
    if(dataFile.exists()){
      try {
        byte[] data = new byte[(int)dataFile.length()];
        InputStream in = new FileInputStream(dataFile);
        in.read(data);
        in.close();
        o = getObject(data);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if(o == null) return null;

    return (PlanData)o;
  }

  public void storePlanInfo(PlanInfo planInfo){

    String planFolder = getPlanFolderPath(planInfo.getPlanId());

    File planInfoFile = new File(planFolder, INFO_DAT);

    try {
      planInfoFile.createNewFile();

      OutputStream out = new FileOutputStream(planInfoFile);

      out.write(getBytes(planInfo));

      out.close();
    } catch (IOException e) {
      planInfoFile.delete();
      errorDownloads = true;
      e.printStackTrace();
    }
  }
	
	/**
	 * Deletes any existing file first; write errors are only logged, so callers cannot tell
	 * whether the store succeeded.
	 */
	protected void storeObject(File file, Object o){
    file.delete();
		try {
			file.createNewFile();
			
			OutputStream out = new FileOutputStream(file);

			out.write(getBytes(o));
			
			out.close();
		} catch (IOException e) {
			Log.t(TAG,e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Generic form of the typed getters: returns null for a missing file or a read or
	 * deserialization failure.
	 */
	protected Object loadObject(File file){
		Log.t(TAG,"loadObject file: "+file.getAbsolutePath());
		
		if(!file.exists()) return null;
		
		Object o = null;
	
		try {
			byte[] data = new byte[(int)file.length()];
			InputStream in = new FileInputStream(file);
			in.read(data);
			in.close();
			o = getObject(data);
		}
		catch (IOException e) {
			Log.t(TAG,e);
		}
	
		return o;
	}
	
	/**
	 * A ClassNotFoundException yields null instead of an exception; stream IOExceptions propagate
	 * to the caller.
	 */
	public  Object getObject(byte [] bytes) throws IOException {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInput in = new ObjectInputStream(bis);
		Object o = null;
		try {
			o = in.readObject();
		} catch (ClassNotFoundException e) {
      e.printStackTrace();
    } 
		
		bis.close();
		in.close();
		
		return o;
	}
	
	/**
	 * flush and close push everything into bos first; toByteArray still works after closing a
	 * ByteArrayOutputStream.
	 */
	public  byte[] getBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(o);
		out.flush();

		out.close();
		bos.close();
		return bos.toByteArray();
	}

  /**
   * Runs on the UI thread and replaces dialog. The dialog cannot be cancelled, so the abort
   * button, which sets stopDownloads, is its only user exit.
   */
  protected void showMultiDownloadDialog(final Activity activity){
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setSecondaryProgress(1);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setSecondaryProgress(0);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.abort),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                stopDownloads = true;
              }
            });
        dialog.show();
      }
    });
  }

  /**
   * Same as showMultiDownloadDialog but without the secondary progress bar.
   */
  protected void showDownloadDialog(final Activity activity){
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(activity.getString(R.string.please_wait));
        dialog.setMax(100);
        dialog.setProgress(0);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.abort),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                stopDownloads = true;
              }
            });
        dialog.show();
      }
    });
  }

	/**
	 * Same read-and-deserialize pattern as getPlanData, returning null when plan.dat is absent or
	 * unreadable.
	 */
	public Plan getPlan(long packetId){
		File planFile = new File(getPlanFolderPath(packetId), PLAN_DAT);
		Object o = null;
		if(planFile.exists()){
			try {
				byte[] data = new byte[(int)planFile.length()];
				InputStream in = new FileInputStream(planFile);
				in.read(data);
				in.close();
				o = getObject(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(o == null) return null;
		
		return (Plan)o;
	}

  /**
   * Returns the snapshot saved by downloadPlan, including its inMyPlans flag, or null if none was
   * stored.
   */
  public PlanSnapshot getPlanSnapshot(long packetId){
    File snapFile = new File(getPlanFolderPath(packetId), SNAPSHOT_DAT);
    Object o = null;
    if(snapFile.exists()){
      try {
        byte[] data = new byte[(int)snapFile.length()];
        InputStream in = new FileInputStream(snapFile);
        in.read(data);
        in.close();
        o = getObject(data);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if(o == null) return null;

    return (PlanSnapshot)o;
  }

  /**
   * Looks in the folder named by the plan id, where storePlanInfo writes info.dat.
   */
  public PlanInfo getPlanInfo(long planId){
    File planInfoFile = new File(getPlanFolderPath(planId), INFO_DAT);
    Object o = null;
    if(planInfoFile.exists()){
      try {
        byte[] data = new byte[(int)planInfoFile.length()];
        InputStream in = new FileInputStream(planInfoFile);
        in.read(data);
        in.close();
        o = getObject(data);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if(o == null) return null;

    return (PlanInfo)o;
  }

}
