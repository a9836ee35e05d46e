/*
 * Maps fixed English error identifiers, held in the constants below, to localized user-facing
 * messages. A caller passes an error string, which is trimmed and compared by exact,
 * case-sensitive equality against each constant in a switch. A match yields the translated text,
 * and anything else comes back trimmed, so unknown errors still produce something to show.
 */
package com.elvavex.app;

public class ElvavexErrorDictionary {

    /**
     * Each constant is the exact text compared in the switch, so editing a value changes which
     * incoming strings match. The values must stay distinct, because Java rejects duplicate case
     * labels in a string switch.
     */
    public static final String _1_DuplicateEmail = "DuplicateEmail";
    public static final String _2_DuplicateUserName = "DuplicateUserName";
    public static final String _3_InvalidAccessToken = "Invalid AccessToken";
    public static final String _4_InvalidProvider = "Invalid Provider";
    public static final String _5_ExternalUserIsAlreadyRegistered = "External user is already registered";
    public static final String _6_Unauthorized = "Unauthorized";
    public static final String _7_InternalServerError = "Internal server error";
    public static final String _8_UserHaveDislikedThisBefore = "User have disliked this before";
    public static final String _9_RateNumberShouldBeBetween1To10 = "rateNumber should be between 1 to 10";
    public static final String _10_UserHaveLikedThisBefore = "User have liked this before";
    public static final String _11_TheUserHaventLikedThis = "The user have'nt liked This";
    public static final String _12_TheUserHaventDislikedThis = "The user have'nt disliked This";
    public static final String _13_NotFound = "Not Found";
    public static final String _14_InvalidParameter = "Invalid Parameter";
    public static final String _15_UserIsNotLogin = "User Is Not Login";
    public static final String _16_YouHaveReportedThisTypeOfAbuse = "You have reported this type of abuse";
    public static final String _17_InvalidElementTypeParameter = "Invalid ElementType Parameter";
    public static final String _18_ProfilePictureNotFound = "Profile picture not found";
    public static final String _19_UserNotFound = "User not found";
    public static final String _20_UserIsNotProfileOwner = "User Is Not Profile Owner";
    /**
     * Unlike most of the constants, these two contain no spaces, so they match only that compact
     * single-word form.
     */
    public static final String _21_SiteNotFound = "Site not found";
    public static final String _22_CanNotCheckinRightNow = "Can not checkin right now";
    public static final String _23_InvalidObjectType = "Invalid ObjectType";
    public static final String _24_InvalidSortType = "Invalid SortType";
    public static final String _25_CityNotFound = "City not found";
    public static final String _26_NoFileUploaded = "NoFileUploaded";
    public static final String _27_InCorrectSize = "InCorrectSize";
    public static final String _28_InternalError = "Internal Error";
    public static final String _29_InvalidOldPassword = "Invalid OldPassword";
    public static final String _30_EmailNotFound = "Email Not Found";
    public static final String _31_InvalidTitleParameter = "Invalid Title Parameter";
    public static final String _32_InvalidAddressParameter = "Invalid Address Parameter";


    /**
     * Returns the localized message for exceptionType, an empty string for null, and the trimmed
     * input itself when nothing matches. For example, " Not Found " trims to "Not Found" and hits
     * the _13 case, while "Timeout" comes back as "Timeout".
     */
    public static String getTranslatedMessage(String exceptionType) {
        // Null is handled first because both trim and a string switch throw NullPointerException
        // on it.
        if (exceptionType == null)
            return "";
        // Trimming lets padded text match, but matching stays case-sensitive, so "not found" falls
        // through to the default.
        String trimmed = exceptionType.trim();
        switch (trimmed) {
            // Each label is a constant, so it matches exactly the string that constant holds:
            // "DuplicateEmail" matches, but "Duplicate Email" does not.
            case _1_DuplicateEmail:
                return "ایمیل وارد شده تکراری است.";
            case _2_DuplicateUserName:
                return "این نام کاربری در سیستم موجود است، نام کاربری دیگری انتخاب کنید.";
            // This key maps to an empty string, which is also what null input yields.
            case _3_InvalidAccessToken:
                return "";
            case _4_InvalidProvider:
                return "تامین کننده نا معتبر است.";
            case _5_ExternalUserIsAlreadyRegistered:
                return "این کاربر قبلا ثبت نام کرده است.";
            case _6_Unauthorized:
                return "احراز هویت انجام نشده.";
            // The _7 and _28 entries are separate keys with separate messages, so input has to
            // match one of the two spellings exactly.
            case _7_InternalServerError:
                return "خطای داخلی سمت سرور.";
            case _8_UserHaveDislikedThisBefore:
                return "کاربر قبلا این مورد را دیسلایک کرده است.";
            case _9_RateNumberShouldBeBetween1To10:
                return "امتیاز داده شده باید بین ۱ تا ۱۰ باشد.";
            case _10_UserHaveLikedThisBefore:
                return "کاربر قبلا این مورد را لایک کرده است.";
            case _11_TheUserHaventLikedThis:
                return "کاربر قبلا این مورد را لایک نکرده است.";
            case _12_TheUserHaventDislikedThis:
                return "کاربر قبلا این مورد را دیسلایک نکرده است.";
            case _13_NotFound:
                return "پیدا نشد.";
            case _14_InvalidParameter:
                return "پارامتر نا معتبر ست.";
            case _15_UserIsNotLogin:
                return "کاربر باید با نام کاربری خود وارد شده باشد.";
            case _16_YouHaveReportedThisTypeOfAbuse:
                return "شما قبلا این مورد را گزارش کرده اید.";
            case _17_InvalidElementTypeParameter:
                return "پارامتر معتبر نیست.";
            case _18_ProfilePictureNotFound:
                return "تصویر پروفایل پیدا نشد.";
            case _19_UserNotFound:
                return "کاربر پیدا نشد.";
            case _20_UserIsNotProfileOwner:
                return "کاربر صاحب این پروفایل نیست.";
            case _21_SiteNotFound:
                return "مکان پیدا نشد.";
            case _22_CanNotCheckinRightNow:
                return "امکان اعلام حضور وجود ندارد.";
            case _23_InvalidObjectType:
                return "نوع داده اشتباه است.";
            case _24_InvalidSortType:
                return "مرتب سازی انتخاب شده معتبر نیست.";
            case _25_CityNotFound:
                return "شهر پیدا نشد.";
            case _26_NoFileUploaded:
                return "فایلی آپلود نشده است.";
            case _27_InCorrectSize:
                return "سایز عکس باید بزرگتر باشد.";
            case _28_InternalError:
                return "خطای داخلی.";
            case _29_InvalidOldPassword:
                return "رمز عبور قبلی معتبر نیست.";
            case _30_EmailNotFound:
                return "ایمیل وارد شده پیدا نشد.";
            case _31_InvalidTitleParameter:
                return "عنوان وارد شده معتبر نیست";
            case _32_InvalidAddressParameter:
                return "آدرس وارد شده معتبر نیست.";
            // Unmatched input is returned trimmed rather than emptied, so the caller still gets
            // displayable text.
            default:
                return trimmed;
        }
    }

}
