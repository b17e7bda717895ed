/*
 * Holds a deserialized chapter purchase response and converts it into the Result<BuyBookInfo> that
 * the purchase flow uses. The response has a state string, a message and a nested data object.
 * getResult reads only from data and its chapter info. It maps the server code onto a numeric
 * result code and copies prices, coupons, balance, ticket counts and messages into a fresh
 * BuyBookInfo. It then attaches the chapter ids, the comic picture data, the popup and bean ext
 * info, and the month ticket info. getResult never reads the state and message fields.
 */
package com.norveza.buy.singlechapter;

import com.norveza.android.bean.buy.BuyBookExtInfo;
import com.norveza.android.bean.buy.BuyBookInfo;
import com.norveza.controller.network.data.Result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyChapterInfo implements Serializable{

	private static final long serialVersionUID = 1067255L;

	/**
	 * getResult compares these server code strings against the code in data's chapter info. Codes
	 * the chain there does not match, such as RETURN_HAS_PAID, fall through to result code 10006.
	 */
	public static final String BUY_SUCCESS = "1";

	public static final String RETURN_NO_LOGIN = "10";// 未登录
	
	public static final String RETURN_BUY_FAIL = "13";// 购买失败

	public static final String RETURN_BOOK_CLOSE = "15"; // 书籍下线

	public static final String RETURN_TICKET_EXPIRE = "305"; // 月票卡已过期

	public static final String RETURN_READ_CLOSE = "14";
	
	public static final String RETURN_HAS_PAID = "432";// 已经付费

	public static final String RETURN_BATCH_TIMEOUT_OR_NO_BATCH_BUY = "301";// 批量购买该功能已下线/无法购买批量

	public static final String RETURN_BATCH_INVALIDATE_DISCOUNT = "303";

	public static final String RETURN_BATCH_INVALIDATE_BATCH = "302";// 无法购买批量

	public static final String RETURN_MONTHLY_BOOK_ERROR = "453";

	/*会员权益返回码start*/
	public static final String RETURN_MEMBER_RIGHT_ELILAGLE = "470";
	public static final String RETURN_UPDATE_MEMBER_FALIRE = "471";
	/*会员权益返回码end*/

	private BuyChapterInfoData data = new BuyChapterInfoData();
	
	/** 请求返回状态码 */
	private String state;
	
	/** 请求返回值描述 */
	private String message;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	public BuyChapterInfoData getData() {
		return data;
	}

	public void setData(BuyChapterInfoData data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * This is an instance field, not a local. Every getResult call sets the code, message and
	 * result on this same object and returns it, so all callers share one Result per
	 * BuyChapterInfo.
	 */
	Result<BuyBookInfo> result = new Result<BuyBookInfo>();

	public Result<BuyBookInfo> getResult(){

		// The name is fully qualified because this class has the same simple name. This is the
		// chapter bean attached to the BuyBookInfo, separate from the response class itself.
		com.norveza.android.bean.buy.BuyChapterInfo buyChapterInfo = new com.norveza.android.bean.buy.BuyChapterInfo();
		BuyBookInfo buyBookInfo = new BuyBookInfo();

		// This list is the instance that is later filled with chapter ids: either the existing
		// list, cleared, or a new list set back on the bean. So the bean ends up holding exactly
		// this response's ids.
		List<String> payChapterList = buyChapterInfo.getPayChapterList();
		if (payChapterList == null) {
			payChapterList = new ArrayList<String>();
			buyChapterInfo.setPayChapterList(payChapterList);
		} else {
			payChapterList.clear();
		}

		buyBookInfo.setBookId(this.data.getChapterInfo().getBookId());
		// Only the first chapter id becomes cid; a null or empty id list leaves cid unset.
		if (this.data.getChapterInfo().getChapterId() != null &&
				this.data.getChapterInfo().getChapterId().size() > 0) {
			buyChapterInfo.setCid(this.data.getChapterInfo().getChapterId().get(0));
		}

		// Each known code is checked in turn and the first match decides, e.g. "303" gives 20203
		// and "14" gives 20302. Anything else, including null, ends at 10006, because calling
		// equals on the constant accepts a null argument.
		String state = this.data.getChapterInfo().getCode();
		if (BUY_SUCCESS.equals(state)) {
			result.setCode(200);
		} else if ("2".equals(state)) {
			result.setCode(20201);
		} else if (RETURN_BUY_FAIL.equals(state)) {
			//购买失败
			result.setCode(20202);
		} else if (RETURN_NO_LOGIN.equals(state)) {
			// 未登录
			result.setCode(20001);
		} else if (RETURN_BATCH_INVALIDATE_DISCOUNT.equals(state)) {//303
			result.setCode(20203);
		} else if(RETURN_BATCH_TIMEOUT_OR_NO_BATCH_BUY.equals(state)){
			//批量购买该功能已下线/无法购买批量
			result.setCode(20204);
		} else if (RETURN_BATCH_INVALIDATE_BATCH.equals(state)) {//302
			// 无法购买批量
			result.setCode(20205);
		} else if (RETURN_TICKET_EXPIRE.equals(state)) {
			// 月票卡过期
			result.setCode(20219);
		} else if (RETURN_MEMBER_RIGHT_ELILAGLE.equals(state)) {
			//会员权益不符合条件
			result.setCode(20220);
		} else if (RETURN_UPDATE_MEMBER_FALIRE.equals(state)) {
			//会员更新失败
			result.setCode(20221);
		} else if (RETURN_READ_CLOSE.equals(state)) {
			result.setCode(20302);
		} else if (RETURN_BOOK_CLOSE.equals(state)) {
			//书籍已下线
			result.setCode(20301);
		} else if ("9".equals(state)) {
			result.setCode(20303);
		} else if (RETURN_MONTHLY_BOOK_ERROR.equals(state)) {
			result.setCode(20309);
		} else {
			result.setCode(10006);
		}

		// 是否更新目录信息
		buyBookInfo.setIsUpdateCatalog(this.data.getChapterInfo().getUpdate());
		// 价格
		buyBookInfo.setPrice(this.data.getChapterInfo().getPrice());
		// 折扣
		buyBookInfo.setDiscount(this.data.getChapterInfo().getDiscount());
		//接口返回错误信息
		result.setMsg(this.data.getChapterInfo().getMsg());
		//接口返回错误信息
		buyBookInfo.setMessage(this.data.getChapterInfo().getMsg());
		// 全书券数量
		buyBookInfo.setFullCouponNum(this.data.getChapterInfo().getFullCouponNum());
		// 章节券数量
		buyBookInfo.setChapterCouponNum(this.data.getChapterInfo().getChapterCouponNum());
		// 余额
		buyBookInfo.setBalance(this.data.getChapterInfo().getBalance());
		// 月票数量
		buyBookInfo.setTicketNum(this.data.getChapterInfo().getTicketNum());
		// 月票总价
		buyBookInfo.setTotalTicketPrice(this.data.getChapterInfo().getTotalTicketPrice());
		// 接口返回的message信息
		buyBookInfo.setMessage(this.data.getChapterInfo().getMsg());
		// 接口返回的message信息
		buyBookInfo.setMessage(this.data.getChapterInfo().getMsg());
		// 接口返回的message信息
		buyBookInfo.setMessage(this.data.getChapterInfo().getMsg());
		// 设置购买章节信息
		buyBookInfo.setChapterInfo(buyChapterInfo);
		//最近一次购买时间
		buyBookInfo.setLastBuyTime(this.data.getLastBuyTime());
		//增量缓存章节
		buyBookInfo.setBuyDiffCids(this.data.getBuyDiffCids());

		// Appends every chapter id from the response, in response order, to the pay chapter list
		// prepared above.
		for (String cid : this.data.getChapterInfo().getChapterId()) {
			payChapterList.add(cid);
		}
		// 保存漫画章节图片地址信息
		buyChapterInfo.setPayComicsChapterUrlData(this.data.getPicUrlData());

		// Ext info is copied field by field into a new BuyBookExtInfo's pop content and bean info.
		// Only code, show type, source, message and the isGiven flag carry over.
		BuyBookExtInfo buyBookExtInfo = new BuyBookExtInfo();

		buyBookExtInfo.getPop().getContent().setCode(this.data.getExt().getPop().getContent().getCode());
		buyBookExtInfo.getPop().getContent().setShowType(this.data.getExt().getPop().getContent().getShowType());
		buyBookExtInfo.getPop().getContent().setSource(this.data.getExt().getPop().getContent().getSource());
		buyBookExtInfo.getPop().getContent().setMsg(this.data.getExt().getPop().getContent().getMsg());

		buyBookExtInfo.getBeanInfo().setIsGiven(this.data.getExt().getBeanInfo().getIsGiven());

		buyBookInfo.setExtInfo(buyBookExtInfo);
		//月票礼包信息
		buyBookInfo.setMonthTicketInfo(this.data.getSendMonthTicketInfo());

		result.setResult(buyBookInfo);

		return result;
	}

}
