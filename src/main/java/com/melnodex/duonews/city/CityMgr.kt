/*
 * Keeps the user's current city for local news and supplies the fixed city list for picking one. A
 * single shared CityMgr is reached through instance. Once setLocalCategory has stored the local
 * category, a city chosen with setCurrentCity is written both to shared preferences and onto that
 * category's city. currentCity reads the category first and the preference second. The list
 * getters flatten cityMap in its written order, from A to Z.
 */
package com.melnodex.duonews.city

import com.melnodex.duonews.bean.CategoryBean
import com.melnodex.duonews.bean.CityBean
import com.melnodex.duonews.constant.SharedPrefKey
import com.melnodex.duonews.utils.LogUtil
import com.melnodex.duonews.utils.SharedPrefUtils

class CityMgr private constructor() {

    private val tag = "CityMgr"

    /**
     * Stays null until setLocalCategory is called, so before that every city read and write goes
     * through shared preferences alone.
     */
    private var currentCategory: CategoryBean? = null

    // Cities grouped by the first letter of their pinyin.
    val cityMap: Map<String, List<String>> by lazy {
        mapOf("A" to listOf("安阳", "鞍山", "安庆", "安康", "阿坝", "阿拉善", "阿克苏", "阿勒泰", "阿里", "安顺", "澳门"),
                "B" to listOf("北京", "蚌埠", "保定", "本溪", "包头", "亳州", "滨州", "白城", "百色", "白山", "白银", "宝鸡", "保山", "巴彦淖尔", "巴中", "北海", "毕节", "博尔塔拉", "巴音郭楞"),
                "C" to listOf("重庆", "成都", "长春", "长沙", "承德", "常州", "滁州", "巢湖", "沧州", "常德", "昌都", "昌吉", "长治", "朝阳", "潮州", "郴州", "楚雄", "赤峰", "池州", "崇左"),
                "D" to listOf("大连", "东莞", "德州", "丹东", "大理", "大庆", "大同", "大兴安岭", "达州", "德宏", "德阳", "定西", "迪庆", "东营"),
                "E" to listOf("鄂州", "鄂尔多斯", "恩施"),
                "F" to listOf("福州", "阜阳", "佛山", "抚州", "防城港", "抚顺", "阜新"),
                "G" to listOf("广州", "贵阳", "桂林", "赣州", "广元", "甘南", "甘孜", "广安", "贵港", "果洛", "固原"),
                "H" to listOf("杭州", "合肥", "哈尔滨", "海口", "衡阳", "邯郸", "呼和浩特", "黄冈", "黄石", "湖州", "衡水", "呼伦贝尔", "黄山", "海北", "海东", "海南", "海西", "哈密", "汉中", "鹤壁", "河池", "鹤岗", "黑河", "和田", "河源", "菏泽", "贺州", "红河", "淮安", "淮北", "怀化", "淮南", "黄南", "惠州", "葫芦岛"),
                "J" to listOf("吉林", "济南", "九江", "揭阳", "酒泉", "嘉兴", "荆州", "锦州", "佳木斯", "吉安", "江门", "焦作", "嘉峪关", "金昌", "晋城", "景德镇", "荆门", "金华", "济宁", "晋中", "鸡西", "济源"),
                "K" to listOf("昆明", "开封", "喀什", "克拉玛依", "克孜勒苏"),
                "L" to listOf("兰州", "廊坊", "六安", "乐山", "来宾", "柳州", "聊城", "莱芜", "拉萨", "洛阳", "凉山", "连云港", "辽阳", "辽源", "丽江", "临沧", "临汾", "临夏", "临沂", "林芝", "丽水", "六盘水", "陇南", "龙岩", "娄底", "漯河", "泸州", "吕梁"),
                "M" to listOf("绵阳", "马鞍山", "茂名", "眉山", "梅州", "牡丹江"),
                "N" to listOf("南京", "南昌", "南宁", "宁波", "南通", "南充", "南平", "南阳", "那曲", "内江", "怒江", "宁德"),
                "P" to listOf("莆田", "濮阳", "盘锦", "攀枝花", "平顶山", "平凉", "萍乡", "普洱"),
                "Q" to listOf("青岛", "秦皇岛", "泉州", "衢州", "曲靖", "黔东南", "黔南", "黔西南", "庆阳", "清远", "钦州", "齐齐哈尔", "七台河"),
                "R" to listOf("日照", "日喀则"),
                "S" to listOf("上海", "深圳", "沈阳", "石家庄", "三门峡", "三明", "三亚", "商洛", "商丘", "苏州", "汕头", "汕尾", "十堰", "遂宁", "上饶", "山南", "绍兴", "邵阳", "双鸭山", "朔州", "四平", "松原", "绥化", "随州", "宿迁", "宿州", "石嘴山", "韶关"),
                "T" to listOf("天津", "太原", "唐山", "台州", "塔城", "泰安", "铁岭", "台湾", "泰州", "天水", "铜川", "通化", "通辽", "铜陵", "铜仁", "吐鲁番"),
                "W" to listOf("武汉", "温州", "无锡", "乌鲁木齐", "芜湖", "潍坊", "威海", "渭南", "文山", "乌海", "乌兰察布", "武威", "吴忠", "梧州"),
                "X" to listOf("西安", "厦门", "湘潭", "徐州", "许昌", "信阳", "西宁", "咸阳", "宣城", "新乡", "湘西", "襄阳", "咸宁", "孝感", "锡林郭勒", "兴安", "邢台", "新余", "忻州", "西双版纳", "香港"),
                "Y" to listOf("扬州", "银川", "宜昌", "岳阳", "榆林", "烟台", "雅安", "延安", "延边", "盐城", "阳江", "阳泉", "宜宾", "伊春", "宜春", "伊犁", "营口", "鹰潭", "益阳", "永州", "玉林", "运城", "云浮", "玉树", "玉溪"),
                "Z" to listOf("珠海", "肇庆", "张家口", "中山", "淄博", "驻马店", "枣庄", "张家界", "张掖", "漳州", "湛江", "昭通", "郑州", "镇江", "中卫", "周口", "舟山", "株洲", "自贡", "资阳", "遵义"))
    }

    /**
     * The category's own city wins over the saved preference. For example, a category city of "上海"
     * with a saved "北京" gives "上海". A null category or a null city falls back to the preference,
     * and "北京" is returned when nothing is saved.
     */
    val currentCity: String
        get() = if (currentCategory != null && currentCategory?.city != null) currentCategory?.city ?: "北京"
        else SharedPrefUtils.loadPrefString(SharedPrefKey.CURRENT_CITY, "北京")


    fun setCurrentCity(city: String) {
        SharedPrefUtils.savePrefString(SharedPrefKey.CURRENT_CITY, city)

        // Updating the held category as well keeps currentCity returning the new choice even when
        // the category already carried a different city.
        if (null != currentCategory) {
            currentCategory?.city = city
        }
    }

    fun setLocalCategory(categoryBean: CategoryBean) {
        this.currentCategory = categoryBean
    }


    /**
     * The letters keep the order they have in cityMap, so an index picker built from them matches
     * the order of getCityList.
     */
    fun getCityFirstWordList(): List<String> {
        val list = cityMap.keys.toList()
        for (s in list) {
            LogUtil.d(tag, s)
        }
        return list
    }

    /**
     * Each city becomes CityBean(letter, name), for example CityBean("A", "安阳"). Cities stay
     * grouped under their letter in written order, so the list can be sectioned by letter.
     */
    fun getCityList(): List<CityBean> {
        val list = ArrayList<CityBean>()
        val keys = cityMap.keys
        for (key in keys) {
            cityMap[key]?.forEach {
                list.add(CityBean(key, it))
            }
        }
        LogUtil.d(tag, list.size.toString())
        return list
    }

    companion object {
        /**
         * The synchronized lazy creates the single instance on first access, even when several
         * threads reach it at once.
         */
        val instance: CityMgr by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            CityMgr()
        }
    }
}
