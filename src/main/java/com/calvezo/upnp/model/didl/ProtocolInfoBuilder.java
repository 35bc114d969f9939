/*
 * Collects seek, DLNA flag and transcoding options through chained setters, then create() turns
 * them into a DLNAProtocolInfo for the chosen profile. Each create() call rebuilds the OP, FLAGS
 * and CI attributes from the current field values, so one builder can be changed and reused. An
 * attribute whose inputs add nothing is left out of the map instead of being emitted empty.
 */
package com.calvezo.upnp.model.didl;

import java.util.ArrayList;
import java.util.EnumMap;

import org.fourthline.cling.support.model.dlna.DLNAAttribute;
import org.fourthline.cling.support.model.dlna.DLNAConversionIndicator;
import org.fourthline.cling.support.model.dlna.DLNAConversionIndicatorAttribute;
import org.fourthline.cling.support.model.dlna.DLNAFlags;
import org.fourthline.cling.support.model.dlna.DLNAFlagsAttribute;
import org.fourthline.cling.support.model.dlna.DLNAOperations;
import org.fourthline.cling.support.model.dlna.DLNAOperationsAttribute;
import org.fourthline.cling.support.model.dlna.DLNAProfiles;
import org.fourthline.cling.support.model.dlna.DLNAProtocolInfo;

public class ProtocolInfoBuilder {
    private DLNAProfiles mDLNAProfile;
    private boolean mTimeSeekEnabled;
    private boolean mByteSeekEnabled;
    /**
     * When true, the operations attribute holds only NONE and the time and byte seek flags are
     * ignored.
     */
    private boolean mSeekDisabled;
    private boolean mDLNAv15SupportEnabled;
    private boolean mStallConnectionSupportEnabled;
    private boolean mStreamingTransferModeEnabled;
    private boolean mBackgroundTransfertModeEnabled;
    /**
     * Boxed so that null means never set, which leaves out the CI attribute; setTranscoded can
     * only make it non-null again.
     */
    private Boolean mTranscoded;

    /**
     * All boolean options start false and the transcoded state starts unset.
     */
    public ProtocolInfoBuilder(DLNAProfiles profile) {
        setDLNAProfile(profile);
    }

    /**
     * Example: time seek and byte seek on, seek not disabled gives [TIMESEEK, RANGE]; neither seek
     * flag on gives null, so no DLNA_ORG_OP entry is added.
     */
    private DLNAOperationsAttribute createDLNAOperationsAttribute() {
        DLNAOperationsAttribute operationsAttribute = null;
        ArrayList<DLNAOperations> operationsArrayList = new ArrayList<DLNAOperations>();

        if (mSeekDisabled) {
            operationsArrayList.add(DLNAOperations.NONE);
        } else {
            if (mTimeSeekEnabled) {
                operationsArrayList.add(DLNAOperations.TIMESEEK);
            }

            if (mByteSeekEnabled) {
                operationsArrayList.add(DLNAOperations.RANGE);
            }
        }

        // An empty list returns null rather than an attribute with no operations.
        if (operationsArrayList.size() > 0) {
            operationsAttribute = new DLNAOperationsAttribute(operationsArrayList.toArray(new DLNAOperations[operationsArrayList.size()]));
        }

        return operationsAttribute;
    }

    /**
     * Flags are added in the fixed order of these checks; for example, v1.5 plus streaming gives
     * [DLNA_V15, STREAMING_TRANSFER_MODE], and no flags gives null.
     */
    private DLNAFlagsAttribute createDLNAFlagsAttribute() {
        DLNAFlagsAttribute flagsAttribute = null;
        ArrayList<DLNAFlags> flags = new ArrayList<DLNAFlags>();

        if (mDLNAv15SupportEnabled) {
            flags.add(DLNAFlags.DLNA_V15);
        }

        if (mStallConnectionSupportEnabled) {
            flags.add(DLNAFlags.CONNECTION_STALL);
        }

        if (mStreamingTransferModeEnabled) {
            flags.add(DLNAFlags.STREAMING_TRANSFER_MODE);
        }

        if (mBackgroundTransfertModeEnabled) {
            flags.add(DLNAFlags.BACKGROUND_TRANSFERT_MODE);
        }

        if (flags.size() > 0) {
            flagsAttribute = new DLNAFlagsAttribute(flags.toArray(new DLNAFlags[flags.size()]));
        }

        return flagsAttribute;
    }

    /**
     * Three outcomes: unset (null) gives no attribute, true gives TRANSCODED, false gives NONE.
     */
    private DLNAConversionIndicatorAttribute createDLNAConversionIndicatorAttribute() {
        DLNAConversionIndicatorAttribute conversionIndicatorAttribute = null;

        if (mTranscoded != null) {
            DLNAConversionIndicator conversionIndicator;
            if (mTranscoded) {
                conversionIndicator = DLNAConversionIndicator.TRANSCODED;
            } else {
                conversionIndicator = DLNAConversionIndicator.NONE;
            }
            conversionIndicatorAttribute = new DLNAConversionIndicatorAttribute(conversionIndicator);
        }

        return conversionIndicatorAttribute;
    }

    private EnumMap<DLNAAttribute.Type, DLNAAttribute> createProtocolInfoAttributes() {
        // An EnumMap keyed by attribute type holds at most one attribute per type and iterates in
        // the enum's declaration order.
        EnumMap<DLNAAttribute.Type, DLNAAttribute> attributeMap = new EnumMap<DLNAAttribute.Type, DLNAAttribute>(DLNAAttribute.Type.class);

        DLNAOperationsAttribute operations = createDLNAOperationsAttribute();
        if (operations != null) {
            attributeMap.put(DLNAAttribute.Type.DLNA_ORG_OP, operations);
        }

        DLNAFlagsAttribute flags = createDLNAFlagsAttribute();
        if (flags != null) {
            attributeMap.put(DLNAAttribute.Type.DLNA_ORG_FLAGS, flags);
        }

        DLNAConversionIndicatorAttribute conversionIndicatorAttribute = createDLNAConversionIndicatorAttribute();
        if (conversionIndicatorAttribute != null) {
            attributeMap.put(DLNAAttribute.Type.DLNA_ORG_CI, conversionIndicatorAttribute);
        }

        return attributeMap;
    }

    /**
     * The profile is stored as given, including null.
     */
    public ProtocolInfoBuilder setDLNAProfile(DLNAProfiles profile) {
        mDLNAProfile = profile;
        return this;
    }

    public ProtocolInfoBuilder setTimeSeekEnabled(boolean timeSeekEnabled) {
        mTimeSeekEnabled = timeSeekEnabled;
        return this;
    }

    public ProtocolInfoBuilder setByteSeekEnabled(boolean byteSeekEnabled) {
        mByteSeekEnabled = byteSeekEnabled;
        return this;
    }

    public ProtocolInfoBuilder setDLNAv15SupportEnabled(boolean supportV15) {
        mDLNAv15SupportEnabled = supportV15;
        return this;
    }

    public ProtocolInfoBuilder setStallConnectionSupportEnabled(boolean supportStallConnection) {
        mStallConnectionSupportEnabled = supportStallConnection;
        return this;
    }

    public ProtocolInfoBuilder setStreamingTransferModeEnabled(boolean enabled) {
        mStreamingTransferModeEnabled = enabled;
        return this;
    }

    public ProtocolInfoBuilder setBackgroundTransfertModeEnabled(boolean enabled) {
        mBackgroundTransfertModeEnabled = enabled;
        return this;
    }

    public ProtocolInfoBuilder setTranscoded(boolean enabled) {
        mTranscoded = enabled;
        return this;
    }

    public ProtocolInfoBuilder setSeekDisabled(boolean seekDisabled) {
        mSeekDisabled = seekDisabled;
        return this;
    }

    /**
     * Each call builds a new attribute map from the current fields; state the setters change later
     * does not affect objects already created.
     */
    public DLNAProtocolInfo create() {
        return new DLNAProtocolInfo(mDLNAProfile, createProtocolInfoAttributes());
    }
}
