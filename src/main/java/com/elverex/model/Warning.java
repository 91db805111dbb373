/*
 * Holds one warning read from a JSON object: fillFromJson copies its ids, parsed date, risk and
 * weight into private fields, which the getters then return unchanged.
 */
package com.elverex.model;

import com.elverex.helper.ConverterHelper;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Warning extends AbstractModel {

    protected static final String TAG = Warning.class.getSimpleName();

    public enum Risk {
        IDROGEOLOGICO,
        IDRAULICO,
        METEO,
        SCONOSCIUTO,
        TEMPORALI
    }

    public enum Weight {
        ARANCIO,
        ROSSO,
        GIALLO,
        VERDE,
        BIANCO,
        AZZURRO,
        BLU_CHIARO,
        BLU_SCURO,
        VIOLA
    }

    private long    mWarningId;
    private long    mDistrictId;
    private Risk    mRisk;
    private Weight  mWeight;
    private Date    mDate;

    public long getWarningId() {
        return mWarningId;
    }

    public long getDistrictId() {
        return mDistrictId;
    }

    public Risk getRisk() {
        return mRisk;
    }

    public Weight getWeight() {
        return mWeight;
    }

    public Date getDate() {
        return mDate;
    }

    @Override
    public void fillFromJson(JSONObject jsonObject) throws JSONException {
        // getLong and getString throw JSONException when a key is absent, so these three keys are
        // required.
        mWarningId = jsonObject.getLong("IDAvviso");
        mDistrictId = jsonObject.getLong("IDComune");
        mDate = ConverterHelper.parseDateISO(jsonObject.getString("Data"));

        // isNull is true for an absent key or a JSON null, and either leaves mRisk as it was. A
        // name matching no constant, for example a lower-case one, becomes SCONOSCIUTO.
        try {
            if (!jsonObject.isNull("Rischio"))
                mRisk = Risk.valueOf(jsonObject.getString("Rischio"));
        } catch (IllegalArgumentException e) {
            mRisk = Risk.SCONOSCIUTO;
        }

        // Unlike risk, an unknown weight name is not caught, so Weight.valueOf throws
        // IllegalArgumentException out of fillFromJson.
        if (!jsonObject.isNull("Peso"))
            mWeight = Weight.valueOf(jsonObject.getString("Peso"));
    }
}
