/*
 * Builds an AdInfo from a JSON payload whose downloadTrackingPolicy object describes one app
 * download. The policy must be version 1 and supply requestId, trackId, mediaId, appSize and
 * downloadUrl. The outer object supplies appName, packageName and expectedSize. Every failure
 * surfaces as a PolicyException, thrown unchecked through sneakyThrow so the method declares
 * nothing.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdInfoParser
{
    public static final class PolicyException extends Exception
    {
        public PolicyException( String msg, Exception cause )
        {
            super( msg, cause );
        }
    }

    /**
     * Returns null only when the input is null or has no downloadTrackingPolicy key, so null means
     * no policy at all. A present but invalid policy never yields null; it throws instead.
     */
    public static AdInfo parseDownloadTracking( JSONObject jsonData )
    {
        if ( jsonData != null && jsonData.has( "downloadTrackingPolicy" ) )
        {
            AdInfo result;
            try
            {
                Object val = jsonData.get( "downloadTrackingPolicy" );
                if ( !( val instanceof JSONObject ) )
                {
                    throw new PolicyException( "policy must be an object", null );
                }
                JSONObject policy = (JSONObject) val;

                val = policy.get( "version" );
                // Only an Integer equal to 1 passes, so a version of 2 or the string "1" is
                // rejected as unsupported.
                if ( !( val instanceof Integer ) || (Integer) val != 1 )
                {
                    throw new PolicyException( "unsupported version", null );
                }

                String requestId = getRequiredString( policy, "requestId" );
                String trackId = getRequiredString( policy, "trackId" );

                val = policy.get( "mediaId" );
                if ( !( val instanceof Integer ) && !( val instanceof Long ) )
                {
                    throw new PolicyException(
                            "mediaId".concat( " must be an integer" ),
                            (Exception) null );
                }
                long mediaId = ( (Number) val ).longValue();

                String appSize = getRequiredString( policy, "appSize" );
                String downloadUrl = getRequiredString( policy, "downloadUrl" );
                String appName = getRequiredString( jsonData, "appName" );
                String packageName = getRequiredString( jsonData, "packageName" );

                val = jsonData.get( "expectedSize" );
                if ( !( val instanceof Integer ) && !( val instanceof Long ) )
                {
                    throw new PolicyException(
                            "expectedSize".concat( " must be an integer" ),
                            (Exception) null );
                }
                long expectedSize = ( (Number) val ).longValue();

                // This check runs after every field has been read, so a negative value such as -1
                // is reported only when all other fields were valid.
                if ( mediaId < 0L || expectedSize < 0L )
                {
                    throw new PolicyException( "negative identity or APK size", null );
                }

                TapAdResp.AppInfo appInfo = TapAdResp.AppInfo.newBuilder()
                        .setAppName( appName )
                        .setPackageName( packageName )
                        .setAppSize( appSize )
                        .setApkSize( expectedSize )
                        .setApkUrlInfo( TapAdResp.ApkUrlInfo.newBuilder().setUrl( downloadUrl ) )
                        .build();

                TapAdResp.AdObject adObject = TapAdResp.AdObject.newBuilder()
                        .setTrackId( trackId )
                        .setAppInfo( appInfo )
                        .build();

                // The back-tracking data takes only requestId from the policy; the origin id is
                // fixed at 0 and the parent id is a constant.
                String parentId = "";
                long originId = 0L;
                TrackBackData trackBackData = new TrackBackData(
                        originId, requestId, parentId );
                result = new AdInfo( adObject, trackBackData );
                result.mediaId = mediaId;
            }
            catch ( PolicyException e )
            {
                // Policy errors keep their own message here instead of being nested inside the
                // generic malformed-policy case below.
                throw sneakyThrow( e );
            }
            catch ( Exception e )
            {
                // Anything else becomes a malformed-policy error with the original as its cause,
                // including the JSONException that org.json throws for a missing key.
                throw sneakyThrow( new PolicyException( "malformed policy", e ) );
            }
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads key from root and insists on a String: a number or JSONObject.NULL throws
     * PolicyException, and an absent key throws JSONException from get.
     */
    public static String getRequiredString(
            JSONObject root, String key )
            throws PolicyException, JSONException
    {
        Object value = root.get( key );
        if ( !( value instanceof String ) )
        {
            String msg = key.concat( " must be a string" );
            throw new PolicyException( msg, (Exception) null );
        }
        return (String) value;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // Type erasure makes this cast unchecked at runtime, so the original throwable propagates
        // as is. The RuntimeException return type only lets callers write throw for flow analysis.
        throw (T) thrown;
    }
}
