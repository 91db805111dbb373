/*
 * Summarises one plan version read from a JSON object: ids, creation date, type, texts,
 * coordinates, size, vote and counters, a list of Extra and nested Agency, Price and Packet
 * objects. fillFromJSON sets every parsed field. mLatestVersionId, toUpdate and inMyPlans are set
 * by callers afterwards through their setters. equals and hashCode use only the ids and
 * coordinates. getDistanceCalculated prefers the distance string from the JSON and otherwise
 * measures from a given Location.
 */
package com.elverex.model;

import android.location.Location;

import com.elverex.helper.ConverterHelper;
import com.elverex.helper.UnitsHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanSnapshot extends AbstractModel {
    protected static final String TAG = PlanSnapshot.class.getSimpleName();
    private static final long serialVersionUID = 3298668928973837046L;

    private long mVersionId;
    private long mLatestVersionId;
    private long mPacketId;
    private long mAgencyId;
    private long mPriceId;
    private long mCentralPointId;
    private Date mCreationDate;
    private int mType;
    private String mLanguage;
    private String mTitle;
    private String mSummary;
    private String mContents;
    private double mLatitude;
    private double mLongitude;
    private int mCover;
    private int mTotalDimension;
    private String mChangeLog;
    private int mAvergeVote;
    /**
     * Comment count, distance, last transaction and download count are kept as strings, as read;
     * getDistanceCalculated parses mDistance itself.
     */
    private String mCommentsNumber;
    private String mDistance;
    private String mLastTransaction;
    private String mDownloadNumber;
    private Agency mAgency;
    private Price mPrice;
    private Packet mPacket;
    private final List<Extra> mExtrasList = new ArrayList<Extra>();
    /**
     * Neither flag comes from JSON; both start false and change only through their setters.
     */
    private boolean inMyPlans=false;
    private boolean toUpdate=false;

	public boolean isToUpdate() {
		return toUpdate;
	}
	public void setToUpdate(boolean toUpdate) {
		this.toUpdate = toUpdate;
	}
	public void setInMyPlans(boolean inMyPlans) {
        this.inMyPlans = inMyPlans;
    }
    public boolean isInMyPlans() {
        return inMyPlans;
    }
    /**
     * @return the mVersionId
     */
    public long getVersionId() {
        return mVersionId;
    }
    /**
     * @param mVersionId the mVersionId to set
     */
    public void setVersionId(long mVersionId) {
        this.mVersionId = mVersionId;
    }
    /**
     * @return the mLatestVersionId
     */
    public long getLatestVersionId() {
        return mLatestVersionId;
    }
    /**
     * @param mLatestVersionId the mLatestVersionId to set
     */
    public void setLatestVersionId(long mLatestVersionId) {
        this.mLatestVersionId = mLatestVersionId;
    }
    /**
     * @return the mPacketId
     */
    public long getPacketId() {
        return mPacketId;
    }
    /**
     * @return the mAgencyId
     */
    public long getAgencyId() {
        return mAgencyId;
    }
    /**
     * @return the mPriceId
     */
    public long getPriceId() {
        return mPriceId;
    }
    /**
     * @return the mCentralPointId
     */
    public long getCentralPointId() {
        return mCentralPointId;
    }
    /**
     * @return the mCreationDate
     */
    public Date getCreationDate() {
        return mCreationDate;
    }

    public int getType() {
        return mType;
    }
    /**
     * @return the mLanguage
     */
    public String getLanguage() {
        return mLanguage;
    }
    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }
    /**
     * @return the mSummary
     */
    public String getSummary() {
        return mSummary;
    }
    /**
     * @return the mContents
     */
    public String getContents() {
        return mContents;
    }
    /**
     * @return the mLatitude
     */
    public double getLatitude() {
        return mLatitude;
    }
    /**
     * @return the mLongitude
     */
    public double getLongitude() {
        return mLongitude;
    }
    /**
     * @return the mCover
     */
    public int getCover() {
        return mCover;
    }
    /**
     * @return the mTotalDimension
     */
    public int getTotalDimension() {
        return mTotalDimension;
    }
    /**
     * @return the mChangeLog
     */
    public String getChangeLog() {
        return mChangeLog;
    }
    /**
     * @return the mAvergeVote
     */
    public int getAverageVote() {
        return mAvergeVote;
    }
    /**
     * @return the mCommentsNumber
     */
    public String getCommentsNumber() {
        return mCommentsNumber;
    }
    /**
     * @return the mDistance
     */
    public String getDistance() {
        return mDistance;
    }
    /**
     * @return the mLastTransaction
     */
    public String getLastTransaction() {
        return mLastTransaction;
    }
    /**
     * @return the mDownloadNumber
     */
    public String getDownloadNumber() {
        return mDownloadNumber;
    }
    /**
     * @return the mExtrasList
     */
    public List<Extra> getExtrasList() {
        return mExtrasList;
    }
    /**
     * @return the mAgency
     */
    public Agency getAgency() {
        return mAgency;
    }

    /**
     * @return the Price
     */
    public Price getPrice() {
        return mPrice;
    }

    /**
     * @return the Packet
     */
    public Packet getPacket() {
        return mPacket;
    }
    public String getDimensionFormatted() {
        return UnitsHelper.formatDimensionSI(mTotalDimension);
    }


    public void fillFromJSON(JSONObject json) throws JSONException {
        mVersionId = json.getLong("IDVersione");
        // The latest version starts equal to the parsed version, so the two differ only after a
        // caller calls setLatestVersionId.
        mLatestVersionId = mVersionId;
        mPacketId = json.getLong("IDPacchetto");
        mAgencyId = json.getLong("IDEnte");
        mPriceId = json.getLong("IDPrezzo");
        mCentralPointId = json.getLong("IDPuntoCentrale");
        mCreationDate = ConverterHelper.parseDatetimeISO(json.getString("DataCreazione"));
        mType = json.getInt("Tipologia");
        mLanguage = json.getString("Lingua");
        mTitle = json.getString("Titolo");
        mSummary = json.getString("Sommario");
        mContents = json.getString("Contenuto");
        mLatitude = json.getDouble("Latitudine");
        mLongitude = json.getDouble("Longitudine");
        mCover = json.getInt("Cover");
        mTotalDimension = json.getInt("DimTotale");
        mChangeLog = json.getString("ChangeLog");
        // isNull is true for a missing key or JSON null; then the vote keeps its previous value, 0
        // on a new object.
        if (!json.isNull("VotoMedio"))
        	mAvergeVote = json.getInt("VotoMedio");
        // Android's getString turns a JSON number into its text, so a numeric "NumCommenti" is
        // also accepted.
        mCommentsNumber = json.getString("NumCommenti");
        mDistance = json.getString("Distanza");
        // A missing or null "LastTransazione" leaves mLastTransaction unchanged, null on a new
        // object.
        if (!json.isNull("LastTransazione"))
        	mLastTransaction = json.getString("LastTransazione");
        mDownloadNumber = json.getString("NumDownload");
        // Extras are appended to the final list, so a second fillFromJSON call adds to the earlier
        // entries.
        if (!json.isNull("Aggiunte")){
            JSONArray extraArray = json.getJSONArray("Aggiunte");
            for (int i = 0; i < extraArray.length(); i++) {
                Extra extra = new Extra();
                extra.fillFromJson(extraArray.getJSONObject(i));
                mExtrasList.add(extra);
            }
        }

        // Agency, Price and Packet are always created, so after fillFromJSON their getters return
        // an object even when "Ente", "Price" or "Pacchetto" is absent or null; that object then
        // holds only its defaults.
        mAgency = new Agency();
        if (!json.isNull("Ente"))
            mAgency.fillFromJSON(json.getJSONObject("Ente"));

        mPrice = new Price();
        if(!json.isNull("Price"))
            mPrice.fillFromJson(json.getJSONObject("Price"));

        mPacket = new Packet();
        if(!json.isNull("Pacchetto"))
            mPacket.fillFromJSON(json.getJSONObject("Pacchetto"));

    }
    
    /**
     * Equality uses only version id, packet id, central point id and exact latitude and longitude.
     * Title, dates and the flags are ignored. Null or another type is never equal.
     */
    @Override
    public boolean equals(Object o)
    {
    	// instanceof is false for null, so null and other types return false without a cast.
    	if (!(o instanceof PlanSnapshot))
    	    return false;
    	PlanSnapshot obj = (PlanSnapshot)o;
    	if(getVersionId() != obj.getVersionId())
    	    return false;
        if(getPacketId() != obj.getPacketId())
        	return false;
        if(getCentralPointId() != obj.getCentralPointId())
        	return false;
        // Coordinates are compared exactly with !=, so values that differ only in the last digit
        // make the snapshots unequal.
        if(getLatitude() != obj.getLatitude())
            return false;
        if(getLongitude()!=obj.getLongitude())
        	return false;
    	return true;
    }

    /**
     * From the same fields as equals, so equal snapshots hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getVersionId(), getPacketId(), getCentralPointId(), getLatitude(), getLongitude());
    }
    
    /**
     * @return the distance in km from the given location, -1 if it can't be computed
     */
    public int getDistanceCalculated(Location location) {
        // -1 is returned when the JSON distance is empty or below 1 and no location is given.
        double distance=-1;
        // The JSON value wins when its whole part is not 0: "3.7" gives 3.7 and returns 3, while
        // "0.4" truncates to 0 and falls through to the location. A non-empty, non-numeric
        // mDistance makes parseDouble throw NumberFormatException.
        if(mDistance.length() != 0 && (int)Double.parseDouble(mDistance)!=0)
            distance=Double.parseDouble(mDistance);
        else
        if(location !=null){
            // Location.distanceBetween writes the distance in metres into res[0]; dividing by 1000
            // gives km, so 2500 m becomes 2.5.
            float[] res = {0};
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), mLatitude, mLongitude, res);
            distance = res[0]/1000.0;
        }

        // The cast truncates toward zero, so 2.5 km returns 2 and anything under 1 km returns 0.
        return (int) distance;
    }
}
