/*
 * Lists integer result codes: 0 for success and 1 to 24 for specific failures, followed by
 * category codes at 0x10000 and above, so the two ranges do not overlap. Each category value is a
 * number from 1 to 13 placed in the hex digit above bit 16, not a single bit. For example, 0xA0000
 * is 10 × 0x10000. CYTERIA_GENERAL_ERROR is 0xD0000 + 1 = 851,969, a separate value from
 * CYTERIA_ERR_GENERAL (24).
 */
package com.ixlanor.ai.sdk.cyteria;

public class CyteriaResult
{
    public static final int CYTERIA_SUCCESS                                  = 0;
    public static final int CYTERIA_ERR_INVALID_PORT_DEFINITION              = 1;
    public static final int CYTERIA_ERR_TOO_MANY_SAMPLES                    = 2;
    public static final int CYTERIA_ERR_RECORDING_THREAD_ALREADY_RUNNING     = 3;
    public static final int CYTERIA_ERR_RECORDING_WITHOUT_APPLY_SETTINGS     = 4;
    public static final int CYTERIA_ERR_READ_WITHOUT_APPLY_SETTINGS          = 5;
    public static final int CYTERIA_ERR_INVALID_PAGE_INDEX                   = 6;
    public static final int CYTERIA_ERR_INVALID_TXRX_PAIR                    = 7;
    public static final int CYTERIA_ERR_AMBIGIOUS_TXRX_PAIR                  = 8;
    public static final int CYTERIA_ERR_PORTGROUP_INDEX_OUT_OF_BOUNDS        = 9;
    public static final int CYTERIA_ERR_RX_PORT_OUT_OF_BOUNDS                = 10;
    public static final int CYTERIA_ERR_NO_DATA                              = 11;
    public static final int CYTERIA_ERR_USB_READ_FAILURE                     = 12;
    public static final int CYTERIA_PARAMETER_NOT_FOUND                      = 13;
    public static final int CYTERIA_OUT_OF_RANGE                             = 14;
    public static final int CYTERIA_READONLY_PARAMETER                       = 15;
    public static final int CYTERIA_ERR_ARENA_SIZE_TOO_BIG                   = 16;
    public static final int CYTERIA_DD_ERR_USB_DEVICE_WENT_DOWN             = 17;
    public static final int CYTERIA_ERR_INVALID_PARAMETER                    = 18;
    public static final int CYTERIA_INSTRUMENT_NOT_FOUND                     = 19;
    public static final int CYTERIA_BUFFER_TOO_SMALL                         = 20;
    public static final int CYTERIA_INVALID_ARRAY_SIZE                       = 21;
    public static final int CYTERIA_INVALID_PROFILE                          = 22;
    public static final int CYTERIA_ERR_NO_IMAGE                             = 23;
    public static final int CYTERIA_ERR_GENERAL                              = 24;

    // Errors
    public static final int CYTERIA_ERR_PROTOCOL                             = 0x10000;
    /**
     * Category values are whole numbers, not flags. 0x30000 is 0x20000 | 0x10000, so a bitwise
     * test for storage or protocol also matches CYTERIA_ERR_DB, and these codes should be compared
     * by equality.
     */
    public static final int CYTERIA_ERR_DEVICE_STORAGE                       = 0x20000;
    public static final int CYTERIA_ERR_USB                                  = 0x40000;
    /**
     * 0x70000 equals 0x40000 | 0x20000 | 0x10000, so masking with & cannot tell this code apart
     * from the USB, storage and protocol codes.
     */
    public static final int CYTERIA_ERR_SCHEDUALER                           = 0x70000;
    public static final int CYTERIA_ERR_SEQ                                  = 0x50000;
    public static final int CYTERIA_ERR_DB                                   = 0x30000;
    public static final int CYTERIA_ERR_REC_PLAN                             = 0xA0000;
    public static final int CYTERIA_ERR_MULTI_CHIP                           = 0x90000;
    public static final int CYTERIA_ERR_IN_COMPILER                          = 0xC0000;
    public static final int CYTERIA_ERR_HW_PLAN                              = 0x80000;
    public static final int CYTERIA_ERR_NULL_OBJECT                          = 0xB0000;
    public static final int CYTERIA_ERR_IN_INITIALIZATION                    = 0xD0000;

    //cyteria general Error
    public static final int CYTERIA_GENERAL_ERROR                            = CYTERIA_ERR_IN_INITIALIZATION + 1;
}
