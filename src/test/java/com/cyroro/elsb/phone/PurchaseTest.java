/*
 * Exercises the activity's purchase calls against IapClient, whose checkout always answers unpaid
 * and whose only owned purchases are those added through addOwnedPurchase. Each test checks the
 * pages started, the events sent to Dart and pendingPurchase. The last two tests call the static
 * helpers verifySignature and isTargetProduct directly. PURCHASE is the one purchase used
 * throughout; its purchaseToken t1 is the key under which it is stored and consumed.
 */
package com.cyroro.elsb.phone;

import static com.cyroro.elsb.phone.PhoneStart.answerPages;
import static com.cyroro.elsb.phone.PhoneStart.call;
import static com.cyroro.elsb.phone.PhoneStart.dartEvents;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String PURCHASE =
            "{\"productId\":\"dynasty_watch20250412_6\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}";

    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void buyGoodsSignsInThenOpensTheCheckoutWhichAnswersUnpaid() {
        // Two pages are expected: a sign-in page first, because nobody is signed in, and then the
        // checkout, whose own intent carries CANCELLED (60000) back, so Dart gets paymentWatch=0.
        call(activity, "buyGoods", null);

        assertEquals(List.of(3003, 1008), answerPages(activity));
        assertEquals(List.of("silentSignInByHwId=true", "createPurchaseIntent=true", "paymentWatch=0"), dartEvents());
    }

    @Test
    public void checkIsBuyIsFalseWithNothingOwnedOrAnUnverifiedPurchase() throws Exception {
        // The first call finds nobody signed in and starts page 2701; once that is answered
        // nothing is owned, which gives the first false.
        call(activity, "checkIsBuy", null);
        assertEquals(List.of(2701), answerPages(activity));

        // The second call finds an owned purchase whose signature does not verify, which gives the
        // second false and leaves nothing pending.
        IapClient.addOwnedPurchase(PURCHASE, "bm90IGEgc2lnbmF0dXJl");
        call(activity, "checkIsBuy", null);
        answerPages(activity);

        assertEquals(List.of("silentSignInByHwId=true", "paymentWatchCheck=false", "paymentWatchCheck=false"),
                dartEvents());
        assertEquals("", activity.pendingPurchase);
    }

    @Test
    public void paidCheckoutWithAnUnverifiedSignatureIsNotAccepted() {
        // Feeds the result callback a paid checkout answer directly: RETURN_CODE 0 with PURCHASE
        // and a signature that does not verify. This must report no payment and leave
        // pendingPurchase empty.
        activity.onActivityResult(1008, Activity.RESULT_OK, new Intent()
                .putExtra(IapClient.RETURN_CODE, 0)
                .putExtra(IapClient.PURCHASE_DATA, PURCHASE)
                .putExtra(IapClient.PURCHASE_SIGNATURE, "bm90IGEgc2lnbmF0dXJl"));
        answerPages(activity);

        assertEquals(List.of("paymentWatch=0"), dartEvents());
        assertEquals("", activity.pendingPurchase);
    }

    @Test
    public void consumeGoodsConsumesOnlyThePendingPurchase() throws Exception {
        // With pendingPurchase empty, consumeGoods sends Dart nothing.
        call(activity, "consumeGoods", null);
        answerPages(activity);
        assertEquals(List.of(), dartEvents());

        // PURCHASE is made owned and is marked pending by hand, so the call has something to
        // consume.
        IapClient.addOwnedPurchase(PURCHASE, "signature");
        activity.pendingPurchase = PURCHASE;
        call(activity, "consumeGoods", null);
        answerPages(activity);

        assertEquals(List.of("paymentWatchCheck=false"), dartEvents());
        assertEquals("", activity.pendingPurchase);
        // A new IapClient reads the same stored purchases, so an empty list shows that consuming
        // removed PURCHASE from the store.
        assertTrue(new IapClient().obtainOwnedPurchases(new OwnedPurchasesReq())
                .getResult().getInAppPurchaseDataList().isEmpty());
    }

    @Test
    public void verifySignatureAcceptsOnlyTheRightSignatureUnderTheRightKey() throws Exception {
        // A fresh 2048-bit RSA pair is made on each run. The public keys are Base64 of their X.509
        // encoding, and the signature is SHA256WithRSA over PURCHASE's UTF-8 bytes, which is the
        // form verifySignature accepts.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        String otherKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(keyPair.getPrivate());
        signer.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        assertTrue(MainActivity.verifySignature(PURCHASE, signature, publicKey, null));
        // Each false case changes one input: the token t1 becomes t2, the data is empty, the
        // signature is empty, and finally the key comes from a second pair.
        assertFalse(MainActivity.verifySignature(PURCHASE.replace("t1", "t2"), signature, publicKey, null));
        assertFalse(MainActivity.verifySignature("", signature, publicKey, null));
        assertFalse(MainActivity.verifySignature(PURCHASE, "", publicKey, null));
        assertFalse(MainActivity.verifySignature(PURCHASE, signature, otherKey, null));
    }

    @Test
    public void isTargetProductAcceptsOnlyTheWatchProduct() {
        // Malformed JSON gives false rather than an exception.
        assertTrue(MainActivity.isTargetProduct(PURCHASE));
        assertFalse(MainActivity.isTargetProduct(PURCHASE.replace("dynasty_watch20250412_6", "other")));
        assertFalse(MainActivity.isTargetProduct("{not json"));
    }
}
