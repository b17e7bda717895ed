package com.norveza.reader.goldcoin

/**
 * 金币任务抽奖结果：GoldCoinPrizeTask 用 fastjson 解析服务器的回复到这里，调用方不读其字段。
 */
class GoldCoinPrizeResponse
