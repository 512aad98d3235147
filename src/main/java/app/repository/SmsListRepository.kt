/*
 * Builds the conversation list by fetching chats from the server, rewriting "#000" tag colors,
 * saving each chat to the local database, then merging tag and contact data into locally stored
 * SMS entries. Which chat endpoint is used depends on whether a chat-list date preference is
 * stored. getSmsList reads the database sorted newest first. Its loading flag depends on smsList,
 * which only getChatList fills, so before any chat sync on this instance the flag is false.
 * searchSmsList passes the query text as given to the database search.
 */
package app.repository

import app.message.UserSettingsPrefs
import app.view.SmsListProvider
import com.bribeza.bean.ChatListVO
import com.bribeza.bean.ChatVO
import com.bribeza.bean.SmsVO
import com.bribeza.bean.SmsVOList
import com.bribeza.init.TextrApplication
import com.bribeza.utils.FormatUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import app.network.ApiRepository

class SmsListRepository: SmsListProvider{
    override fun getHttpDomain(): ApiRepository {
        return super.getHttpDomain()
    }

    override fun getChatList(): Observable<SmsVOList> {
        // An empty stored date takes the full chat-list endpoint; otherwise only the latest chats
        // are requested.
        val isEmpty = FormatUtils.isEmpty(UserSettingsPrefs.getChatListByDate())
        return Observable.just(isEmpty)
            .flatMap(object : Function<Boolean, ObservableSource<ChatListVO>> {
                override fun apply(isEmpty: Boolean): ObservableSource<ChatListVO> {
                    val chatListObservable: Observable<ChatListVO>
                    if (isEmpty) {
                        chatListObservable = getHttpDomain().getChatList(4)
                    } else {
                        chatListObservable = getHttpDomain().getChatListLatest()
                    }
                    return chatListObservable
                }
            })
            .map(object : Function<ChatListVO, MutableList<ChatVO>> {
            override fun apply(chatListVO: ChatListVO): MutableList<ChatVO> {
                val teamId = TextrApplication.getInstance().userSessionManager.currentUser.teamId
                // isFirst is read once before the loop and cleared after it. So every chat in a
                // batch is saved with the same flag, and only the first batch per team can get
                // true.
                val isFirst = UserSettingsPrefs.isFirstLoadChatTeam(teamId)
                if (!chatListVO.chatList.isEmpty()) {
                    for (chatVO in chatListVO.chatList) {
                        // tagColor joins several colors with "||,||", and each "#000" segment is
                        // expanded. For example, "#000||,||#ff0000" becomes "#000000||,||#ff0000".
                        // Splitting an empty string gives one empty segment, so an empty tagColor
                        // stays empty.
                        val split: List<String> = chatVO.tagColor.split("||,||")
                        val sb = StringBuffer()
                        for (i in split.indices) {
                            if (i != 0) {
                                sb.append("||,||")
                            }
                            if (split[i] == "#000") {
                                sb.append("#000000")
                            } else {
                                sb.append(split[i])
                            }
                        }
                        val tagColor = sb.toString()
                        chatVO.tagColor = tagColor
                        // The chat is saved after this rewrite, so the database stores the
                        // six-digit form.
                        TextrApplication.getInstance().messageDaoManager.saveChat(chatVO, isFirst)
                    }
                }
                // The flag is cleared even when the chat list was empty.
                UserSettingsPrefs.setFirstLoadChatTeam(teamId, false)
                return chatListVO.chatList
            }
        })
            .zipWith(getSmsList(), object : BiFunction<MutableList<ChatVO>, SmsVOList, SmsVOList> {
                override fun apply(chatVOS: MutableList<ChatVO>, smsVOList: SmsVOList): SmsVOList {
                    for (chatVO in chatVOS) {
                        for (smsVO in smsVOList.list) {
                            // Matching uses SmsVO.equals against a ChatVO. Each SMS that matches
                            // copies the chat's tag color, tag name and contact id.
                            if (smsVO.equals(chatVO)) {
                                smsVO.tagColor = chatVO.tagColor
                                smsVO.tagName = chatVO.tagName
                                smsVO.contactId = chatVO.contactId
                                // The avatar color is replaced only while it still holds the
                                // "#C5C9D5" value and the chat has a tag color. The first color is
                                // taken, so "#000000||,||#ff0000" gives "#000000".
                                if (smsVO.avatarColor == "#C5C9D5" && !FormatUtils.isEmpty(chatVO.tagColor)) {
                                    val split: List<String> = chatVO.tagColor.split("||,||")
                                    smsVO.avatarColor = split[0]
                                }
                            }
                        }
                    }
                    // Keeps a copy of the merged list; after this, getSmsList on the same instance
                    // sets its loading flag to true.
                    smsList = smsVOList.list.toMutableList()
                    smsVOList.shoulderHideLoading = true
                    return smsVOList
                }
            })
    }

    override fun searchSmsList(q: String): Observable<SmsVOList> {
        // The search runs in the database when subscribed. The result is wrapped with the loading
        // flag always true.
        return Observable.create(object : ObservableOnSubscribe<MutableList<SmsVO>> {
            override fun subscribe(e: ObservableEmitter<MutableList<SmsVO>>) {
                val msgList: MutableList<SmsVO> = TextrApplication.getInstance().messageDaoManager.searchSms(q)
                e.onNext(msgList)
            }
        }).map(object : Function<MutableList<SmsVO>, SmsVOList> {
            override fun apply(smsList: MutableList<SmsVO>): SmsVOList {
                val smsVOList = SmsVOList()
                smsVOList.list = smsList
                smsVOList.shoulderHideLoading = true
                return smsVOList
            }
        })
    }

    override fun getSmsList(): Observable<SmsVOList> {
        return Observable.create(object : ObservableOnSubscribe<MutableList<SmsVO>> {
            override fun subscribe(
                emitter: ObservableEmitter<MutableList<SmsVO>>
            ) {
                // An empty list is emitted as is, skipping the sort.
                val list_sms: MutableList<SmsVO> = TextrApplication.getInstance().messageDaoManager.getAllSms()
                if (list_sms.isEmpty()) {
                    emitter.onNext(list_sms)
                } else {
                    list_sms.sortWith(object : Comparator<SmsVO?> {
                        override fun compare(
                            o1: SmsVO?,
                            o2: SmsVO?
                        ): Int {
                            // Compares o2 to o1 to sort in descending date order. For example,
                            // dates 5, 9, 7 end up as 9, 7, 5.
                            return o2!!.date.compareTo(o1!!.date)
                        } // 后面的大，日期大，日期新，放在最前面
                    })
                    emitter.onNext(list_sms)
                }
            }
        })
            .map(object : Function<MutableList<SmsVO>, SmsVOList> {
                override fun apply(smsList: MutableList<SmsVO>): SmsVOList {
                    val smsVOList = SmsVOList()
                    smsVOList.list = smsList
                    // True only after getChatList has stored a non-empty merged list on this
                    // instance.
                    smsVOList.shoulderHideLoading = !this@SmsListRepository.smsList.isEmpty()
                    return smsVOList
                }
            })
    }

    private var smsList: MutableList<SmsVO> = ArrayList()
}
