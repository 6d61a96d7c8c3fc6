/*
 * Static wrappers that let game code report analytics. The event, account and payment methods each
 * forward their arguments unchanged to one Tracking call.
 */
package org.cocos2dx.lua;

import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;

public class TrackingIOSDKManager {

    public static void initTrackingIO(){

    }

    public static void setEvent(String eventId){
        Tracking.setEvent(eventId);
    }

    public static void setFirstAccountID(String accountId){
        Tracking.setRegisterWithAccountID(accountId);
    }

    public static void setLoginSuccAccountID(String accountId){
        Tracking.setLoginSuccessBusiness(accountId);
    }

    /**
     * Payment start and payment success take the same four arguments; success is forwarded to
     * Tracking.setPayment.
     */
    public static void setPaymentStart(String transactionId,String paymentType,String currencyType,float currencyAmount){
        Tracking.setPaymentStart(transactionId,paymentType,currencyType,currencyAmount);
    }

    public static void setPaymentSucc(String transactionId,String paymentType,String currencyType,float currencyAmount){
        Tracking.setPayment(transactionId,paymentType,currencyType,currencyAmount);
    }

    public static void setProfile(String nickname,String name,String gender){
        Map<String, Object> extraDatas = new HashMap<>();
        extraDatas.put("_nickname",nickname);
        extraDatas.put("_name",name);
        extraDatas.put("_gender",gender);

    }

}
