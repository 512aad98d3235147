package app.repository

import app.message.AccountInfo
import app.network.ApiRepository
import app.view.ProductApi
import com.bribeza.bean.PaymentMethodsVO
import com.bribeza.bean.Prodlist
import com.bribeza.bean.VerificationVO
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils as StringUtils
import io.reactivex.Observable

class ProductRepository : ProductApi {
    override val account: AccountInfo
        get() = super.account
    override fun getHttpDomain(): ApiRepository = super.getHttpDomain()

    fun getProducts(): Observable<List<Prodlist>> {
        // Makes a new handshake request and takes its product list.
        return getHttpDomain().getFirebaseConfig().map { it.prodlist }
    }

    /**
     * Get default product list
     *
     * @return products
     */
    fun getProductList(): Observable<List<Prodlist>> {
        // Reads the product list already held on account, with no request, each time it is
        // subscribed.
        return Observable.create {
            it.onNext(account.handShaking.prodlist)
            it.onComplete()
        }
    }

    /**
     * get balance text

     * @return balance
     */
    fun getBalanceText(): Observable<String> {
        // The raw balance string goes straight to formatFourDecimalsFromString, with no special handling for a
        // leading minus.
        return TextrApplication.mApp.domain.getBalance()
            .map { s ->  StringUtils.formatFourDecimalsFromString(s) }
    }

    /**
     * get verification data
     *
     * @param sku sku
     * @return verification
     */
    fun getVerification(
        sku: String
    ): Observable<VerificationVO> {
        return TextrApplication.mApp.domain.verifySku(sku)
    }

    /**
     * Get payment methods
     *
     * @return payment list
     */
    fun getPaymentMethods(): Observable<PaymentMethodsVO> {
        return getHttpDomain().getPaymentMethods()
    }
}
