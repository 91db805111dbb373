package com.elverex.model;

import android.util.Log;

import com.elverex.helper.ConverterHelper;
import com.elverex.helper.JsonHelper;
import com.elverex.helper.ModelsHelper;
import com.elverex.helper.ResourceHelper.ResourceType;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plan parsed from one packet JSON object. fillFromJson only appends to the lists and never clears
 * them. Calling it twice adds every point to mPointList again. Levels are not duplicated because
 * of their id checks, and resource points are not duplicated because of their lookup.
 */
public class Plan extends AbstractModel {

	private static final long serialVersionUID = -5369490838038949238L;
    // Parent id marking a top level
    private static final int TOP_LEVEL_PARENT_ID = 0;
    // This is a useless level in the database
    private static final String USELESS_LEVEL_NAME="a";
	protected static final String TAG = Plan.class.getSimpleName();

    private static final int ACCESS_POINTS_GROUP=59;
    private static final int WAITING_AREA_GROUP=54;
	
	private long mIdVersion;
	private long mPacketId;
	private long mAgencyId;
	private long mCentralPointId;
	private long mPriceId;
	private boolean isPublic;
	private boolean isWaiting;
	private boolean isRemoved;
	private int mType;
	private String mLanguage;
	private String mWebURL;
	private Date mPubblicationDate;
	private Date mModifyDate;
	private int mMaxPOINumber;
	private Point mCentralPoint;
    private String feedList;
	
	private final List<Point> mPointList = new ArrayList<Point>();
    private final List<TopLevel> mTopLevelList = new ArrayList<TopLevel>();
    private final List<TopLevelResource> mTopLevelResources = new ArrayList<TopLevelResource>();
    private final List<TopLevelResource> mTopLevelOthers = new ArrayList<TopLevelResource>();

    public List<TopLevel> getTopLevelList() { return mTopLevelList; }

    /**
     * @return the idVersione
     */
    public long getIdVersion() {
        return mIdVersion;
    }

    /**
     * @return the packetId
     */
    public long getPacketId() {
        return mPacketId;
    }

    /**
     * @return the agencyId
     */
    public long getAgencyId() {
        return mAgencyId;
    }

    /**
     * @return the centralPointId
     */
    public long getCentralPointId() {
        return mCentralPointId;
    }

    /**
     * @return the priceId
     */
    public long getPriceId() {
        return mPriceId;
    }

    /**
     * @return the isPublic
     */
    public boolean isPublic() {
        return isPublic;
    }

    /**
     * @return the isWaiting
     */
    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * @return the isRemoved
     */
    public boolean isRemoved() {
        return isRemoved;
    }

    /**
     * @return the type
     */
    public int getType() {
        return mType;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @return the webURL
     */
    public String getWebURL() {
        return mWebURL;
    }

    /**
     * @return the pubblicationDate
     */
    public Date getPubblicationDate() {
        return mPubblicationDate;
    }

    /**
     * @return the modifyDate
     */
    public Date getModifyDate() {
        return mModifyDate;
    }

    /**
     * @return the maxPOINumber
     */
    public int getMaxPOINumber() {
        return mMaxPOINumber;
    }

    /**
     * @return the centralPoint
     */
    public Point getCentralPoint() {
        return mCentralPoint;
    }

    /**
     * @return the pointList
     */
    public List<Point> getPointList() {
        return mPointList;
    }

    /**
     * @return the feedList
     */
    public String getFeedList() {
        return feedList;
    }

    /**
     * @return the mTopLevelResources
     */
    public List<TopLevelResource> getTopLevelResources() {
        return mTopLevelResources;
    }

    /**
     * @return the mTopLevelOthers
     */
    public List<TopLevelResource> getTopLevelOthers() {
        return mTopLevelOthers;
    }

	public void fillFromJson(JSONObject json) throws JSONException {
		mIdVersion = json.getLong("IDVersione");
		
		JSONObject packet = json.getJSONObject("Pacchetto");
		// A missing or null "Punti" logs size 0, as the points below allow it.
		Log.d(TAG, "SIZE: " + (packet.isNull("Punti") ? 0 : packet.getJSONArray("Punti").length()));
		mPacketId = packet.getLong("IDPacchetto");
        mAgencyId = packet.getLong("IDEnte");
        mCentralPointId = packet.getLong("IDPuntoCentrale");
        mPriceId = packet.getLong("IDPrezzo");
        isPublic = packet.getBoolean("IsPubblico");
        isWaiting = packet.getBoolean("InAttesa");
        isRemoved = packet.getBoolean("Rimosso");
        mType = packet.getInt("Tipologia");
        mLanguage = packet.getString("Lingua");
        mWebURL = packet.getString("WebURL");
        feedList = packet.getString("FeedList");
        String dtString=JsonHelper.optNullString(packet, "DataPubblicazione");
        mPubblicationDate = dtString!="" ? ConverterHelper.parseDatetimeISO(dtString) : null;
        dtString=JsonHelper.optNullString(packet, "DataModifica");
        mModifyDate = dtString!="" ? ConverterHelper.parseDatetimeISO(dtString) : null;
        mMaxPOINumber = packet.getInt("NumMaxPOI");
        
        // The central point is parsed only while mCentralPoint is still null, so a second call
        // keeps the first one. It goes into mPointList but not into the level or resource lists,
        // because it never reaches fillChildLevelsAndSharedPointList.
        if(!packet.isNull("PuntoCentrale") && mCentralPoint==null){
        	mCentralPoint = new Point();
        	mCentralPoint.fillFromJson(packet.getJSONObject("PuntoCentrale"));
			mPointList.add(mCentralPoint);
        }

        // Levels must be built before the points below. addMainPoint and addSharedPoint only look
        // for children already in mTopLevelList, so with the order swapped no point would be
        // attached to a level.
        if (!packet.isNull("Livelli")) {
			List<FlatLevel> levelList = new ArrayList<FlatLevel>();
			JSONArray levelArray = packet.getJSONArray("Livelli");
			for (int i = 0; i < levelArray.length(); i++) {
				FlatLevel level = new FlatLevel();
				level.fillFromJson(levelArray.getJSONObject(i));
				levelList.add(level);
			}
			createTopLevelList(levelList);
		}

		if (!packet.isNull("Punti")) {
			List<Point> pointList = new ArrayList<Point>();
			JSONArray pointArray = packet.getJSONArray("Punti");
			for (int i = 0; i < pointArray.length(); i++) {
				Point point = new Point();
				point.fillFromJson(pointArray.getJSONObject(i));
				pointList.add(point);
				// Each point goes both into the local list, which is classified below, and into
				// the plan-wide mPointList.
				mPointList.add(point);
			}
            fillChildLevelsAndSharedPointList(pointList);
		}
		
	}
	
	@Override
	public String toString() {
		return "Packet [mIdVersion=" + mIdVersion + ", mPacketId=" + mPacketId
				+ ", mAgencyId=" + mAgencyId + ", mCentralPointId="
				+ mCentralPointId + ", mPriceId=" + mPriceId + ", isPublic="
				+ isPublic + ", isWaiting=" + isWaiting + ", isRemoved="
				+ isRemoved + ", mType=" + mType + ", mLanguage=" + mLanguage
				+ ", mWebURL=" + mWebURL + ", mPubblicationDate="
				+ mPubblicationDate + ", mModifyDate=" + mModifyDate
				+ ", mMaxPOINumber=" + mMaxPOINumber + ", mCentralPoint="
				+ mCentralPoint + ", mPointList=" + mPointList + "]";
	}

    /**
     * Just fill as leaf (mMainPoint or mSharedPoint) all the points
     * @param pointList
     */
	private void fillChildLevelsAndSharedPointList(List<Point> pointList){
		// Every point is first filed into a resource list by its group, whatever its sharing
		// state. After that it is attached either as a shared point or as a main point, never
		// both.
		for (Point p : pointList) {
            addSharedPointToProperSharedList(p);
			if(p.isShared()) {
                Log.d(TAG, "ICONA MARKER "+p.getIconMarker());
				addSharedPoint(p);
            }
			else
				addMainPoint(p);
		}
	}

    /**
     * Fill the resource lists with every point of a resource group
     * @param p
     */
    public void addSharedPointToProperSharedList(Point p){
        // Groups below 23 are ignored. With WAITING_AREA_GROUP=54 and ACCESS_POINTS_GROUP=59 the ranges are: 23-53 strategic
        // structures, 54-55 waiting area, 56 reception area, 57-58 gathering area, 59-67 access
        // points, 68 gate, 69 critical point, 70 escape. Above 70 no resource is chosen. For
        // example, group 66 lands in ACCESS_POINTS.
        if(p.getGroup()>=23) {
            Log.d(TAG, p.getGroup() + "-" + p.getTitle());
            TopLevelResource resource=null;
            if(p.getGroup()<WAITING_AREA_GROUP)
                 resource=getTopLevelResource(ResourceType.STRATEGIC_STRUCTURES);
            else
                if(p.getGroup()==WAITING_AREA_GROUP || p.getGroup()==WAITING_AREA_GROUP+1)
                    resource=getTopLevelResource(ResourceType.WAITING_AREA);
                else
                    if(p.getGroup()==WAITING_AREA_GROUP+2)
                        resource=getTopLevelResource(ResourceType.RECEPTION_AREA);
                    else
                        if(p.getGroup()==WAITING_AREA_GROUP+3 || p.getGroup()==WAITING_AREA_GROUP+4)
                            resource=getTopLevelResource(ResourceType.GATHERING_AREA);
                        else
                            if(p.getGroup()>=ACCESS_POINTS_GROUP && p.getGroup()<ACCESS_POINTS_GROUP+9)
                                resource=getTopLevelResource(ResourceType.ACCESS_POINTS);
                            else
                                if(p.getGroup()==ACCESS_POINTS_GROUP+9)
                                    resource=getTopLevelOthers(ResourceType.GATE);
                                else
                                    if(p.getGroup()==ACCESS_POINTS_GROUP+10)
                                        resource=getTopLevelOthers(ResourceType.CRITICAL_POINT);
                                    else
                                        if(p.getGroup()==ACCESS_POINTS_GROUP+11)
                                            resource=getTopLevelOthers(ResourceType.ESCAPE);
            // resource stays null only for groups above 70. The lookup keeps a point from being
            // added twice to the same resource.
            if(resource!=null && !ModelsHelper.findPointListInArray(resource.getPoints(),p))
                resource.getPoints().add(p);
        }
    }
	
	/**
	 * The first child with a matching id and no main point gets this point. break only leaves the
	 * inner loop, so a matching child under another top level can also receive it. A child that
	 * already has a main point keeps it, and later points for it are dropped.
	 */
	private void addMainPoint(Point point) {
		for(TopLevel parent : mTopLevelList)
		{
			for(ChildLevel child : parent.getChildList())
			{
				if(child.getId()==point.getLevelId() && !child.hasMainPoint()){
					child.setMainPoint(point);
					break;
				}
			}
		}
	}

	/**
	 * Unlike a main point, a shared point is attached to every child whose id is in its level id
	 * list. findSharedPoint prevents duplicates within one child.
	 */
	private void addSharedPoint(Point point) {
        List<Long> sharedId = point.getLevelIdList();
		for(TopLevel parent : mTopLevelList)
		{
			for(ChildLevel child : parent.getChildList())
			{
                for (long id : sharedId)
                    if (child.getId() == id && !child.findSharedPoint(point))
                        child.addSharedPoint(point);
			}
		}
	}

	/**
	 * A child is added only if its parent is already in mTopLevelList when the child comes up in
	 * parent id order, which puts every top level first. Levels nested deeper than one step under
	 * a top level are never added. Duplicate ids are skipped, and so are children named
	 * USELESS_LEVEL_NAME.
	 */
	private void createTopLevelList(List<FlatLevel> list) {
		sortLevelListForParentId(list);
		for (FlatLevel l : list) {
			if (l.getParentId()==TOP_LEVEL_PARENT_ID) {
				if (!findTopLevel(l.getId()))
					mTopLevelList.add(new TopLevel(l));
			} else {
				int parentIndex = getTopLevelIndex(l.getParentId());
				if (parentIndex != -1  && !findChildLevel(mTopLevelList.get(parentIndex), l.getId()) && !USELESS_LEVEL_NAME.equals(l.getName())){
					mTopLevelList.get(parentIndex).addChildLevel(new ChildLevel(l));
				}					
			}
		}
	}
	
	/**
	 * Sort the origin array by Id reference
	 */
	private void sortLevelListForParentId(List<FlatLevel> list){
		// Sorts the caller's list in place, ascending by parent id and then by id, so top levels
		// (parent 0) come before every child. Long.compareTo avoids the overflow a subtraction of
		// two ids could cause.
		Collections.sort(list, new Comparator<FlatLevel>() {
		    public int compare(FlatLevel l1, FlatLevel l2) {
		            int byParent = Long.valueOf(l1.getParentId()).compareTo(l2.getParentId());
		            return byParent != 0 ? byParent : Long.valueOf(l1.getId()).compareTo(l2.getId());
		    }
		});
	}

	/**
	 * Iterate the list of topLevel finding if the requested level is a
	 * topLevel.
	 * 
	 * @param id
	 * @return index value from mTopLevelList if found, -1 otherwise
	 */
	private int getTopLevelIndex(long id) {
		if (!mTopLevelList.isEmpty())
			for (int i = 0; i < mTopLevelList.size(); i++) {
				if (mTopLevelList.get(i).getId()==id)
					return i;
			}
		return -1;
	}
	
	/**
	 * Iterate the child list of the given TopLevel finding if one of its
	 * children has the required id.
	 * @param id
	 * @return index value from the child list if found, -1 otherwise
	 */
	private int getChildLevelIndex(TopLevel topLevel, long id) {
		List<ChildLevel> childList = topLevel.getChildList();
		if (!childList.isEmpty()) {
			for (int i = 0; i < childList.size(); i++) {
				if (childList.get(i).getId() == id)
					return i;
			}
		}
		return -1;
	}


	private boolean findTopLevel(long id) {
		return (getTopLevelIndex(id) != -1);
	}

	private boolean findChildLevel(TopLevel topLevel, long id) {
		return (getChildLevelIndex(topLevel, id) != -1);
	}

    /**
     * Get a resource from within the general map resources
     * ordered already with the correct ResourceType
     * @param type
     * @return the resource for the type, created if missing
     */
    private TopLevelResource getTopLevelResource(ResourceType type){
        // Creates the resource on first request, so mTopLevelResources holds at most one entry per
        // type. The entries are kept in the order their types first appear among the points.
        for(TopLevelResource resource:mTopLevelResources)
            if(resource.getResourceType()==type)
                return resource;
        TopLevelResource resource = new TopLevelResource(type);
        mTopLevelResources.add(resource);
        return resource;
    }

    /**
     * Get a resource from within the other map resources
     * ordered already with the correct ResourceType
     * @param type
     * @return the resource for the type, created if missing
     */
    private TopLevelResource getTopLevelOthers(ResourceType type){
        // Same lazy creation as getTopLevelResource, but kept in the separate mTopLevelOthers
        // list.
        for(TopLevelResource resource:mTopLevelOthers)
            if(resource.getResourceType()==type)
                return resource;
        TopLevelResource resource = new TopLevelResource(type);
        mTopLevelOthers.add(resource);
        return resource;
    }


}
