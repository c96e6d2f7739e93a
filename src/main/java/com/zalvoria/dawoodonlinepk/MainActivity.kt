/*
 * Runs the shop's main screen: drawer navigation between fragment destinations, category and item
 * grids filled from HTTP calls made with Volley, an item detail card, and a cart counter. Category
 * data flows from setCategoriesList into categoryList and the categories grid. Item data flows
 * from setUpRecyclerViewForAllItemsInThisCategory into itemsList, which the brand, sub category
 * and search filters then narrow before passing the result to setUpRecyclerViewItems. All lists,
 * the cart and the user fields live in the companion object, so they are shared across instances
 * and outlive any one activity. The user name and email must be set before onCreate runs, because
 * setUserDetails copies them into the drawer header at that point.
 */
package com.zalvoria.dawoodonlinepk

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.zalvoria.dawoodonlinepk.Adapters.CategoriesAdapter
import com.zalvoria.dawoodonlinepk.Adapters.Categories_Model
import com.zalvoria.dawoodonlinepk.Adapters.ItemModel
import com.zalvoria.dawoodonlinepk.Adapters.Items_Adapter
import com.zalvoria.dawoodonlinepk.Fragments.OrderDetails

import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

/**
 * Most public methods here act on views that exist only in the currently shown destination's
 * layout, so they should be called only while that layout is on screen.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Built in onCreate and read by onSupportNavigateUp, so it must be set before any up
     * navigation.
     */
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * Reassigned on every call to setUpRecyclerViewItems; the search selection handler reads it to
     * swap in a filtered adapter.
     */
    private lateinit var recycleListView:RecyclerView
    /**
     * Assigned by both category loaders, because the grid is looked up again each time the
     * categories view is rebuilt.
     */
    private lateinit var recycleListViewCategories:RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        // The floating button opens the CheckOut activity on top of this one, leaving this screen
        // on the back stack.
        findViewById<FloatingActionButton>(R.id.btn_fab).setOnClickListener {
            val intent=Intent(this,CheckOut::class.java)
            startActivity(intent)
        }

        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.fragment_container)
        // These destinations count as top level, so the toolbar shows the drawer icon there
        // instead of an up arrow.
        appBarConfiguration = AppBarConfiguration(setOf(
            R.id.nav_categories,R.id.nav_home, R.id.nav_userprofile,R.id.nav_myorders,R.id.nav_logout,R.id.nav_contactus,R.id.nav_aboutus
            ),drawerLayout)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        // The header can only show values the companion fields already hold when onCreate runs.
        setUserDetails()
        // Called after setupWithNavController so that each item's own click listener, which
        // returns true, consumes the click ahead of the NavigationView's default selection
        // handling.
        setDrawerItemSettings()
    }


    private fun setDrawerItemSettings(){
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        navigationView.menu.findItem(R.id.nav_categories).setOnMenuItemClickListener {
            // Navigates only when the current destination differs, so tapping Categories while
            // already there does not push a second copy. A null destination compares as "null" and
            // always navigates.
            if(R.id.nav_categories.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_categories)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        navigationView.menu.findItem(R.id.nav_myorders).setOnMenuItemClickListener {
            if(R.id.nav_myorders.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_myorders)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        navigationView.menu.findItem(R.id.nav_userprofile).setOnMenuItemClickListener {
            if(R.id.nav_userprofile.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_userprofile)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        navigationView.menu.findItem(R.id.nav_contactus).setOnMenuItemClickListener {
            if(R.id.nav_contactus.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_contactus)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        // The logout item is routed like the others: it goes to its own destination and closes the
        // drawer.
        navigationView.menu.findItem(R.id.nav_logout).setOnMenuItemClickListener {
            if(R.id.nav_logout.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_logout)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }
        navigationView.menu.findItem(R.id.nav_aboutus).setOnMenuItemClickListener {
            if(R.id.nav_aboutus.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_aboutus)
            }
            drawerLayout.closeDrawer(GravityCompat.START)
            true
        }

    }

    /**
     * The header view at index 0 is the first header inflated into the NavigationView; its name
     * and email labels are refilled from the shared user fields on every call.
     */
    fun setUserDetails(){
        val navigationView:NavigationView= findViewById(R.id.nav_view)
        val mainView:View=navigationView.getHeaderView(0)
        mainView.findViewById<TextView>(R.id.tv_userNameAtHeaderBar).text= userFullName
        mainView.findViewById<TextView>(R.id.tv_emailAtHeaderBar).text= userEmail
    }

    /**
     * At a top-level destination navigateUp opens the drawer; elsewhere it pops the nav back
     * stack. The activity's default handling runs only when the controller declines.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.fragment_container)
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    /**
     * Duplicates are detected through ItemModel's equality via contains. A repeat shows a toast
     * and leaves the count unchanged; a new item is appended and the toolbar counter shows the new
     * size.
     */
    fun addToCart(item: ItemModel){
        if(itemsInCart.contains(item)){
            this.showToast("Item Already In Cart")
        }else{
            itemsInCart.add(item)
            val cartTv:TextView=findViewById(R.id.tv_itemsInCartNumber)
            cartTv.text=itemsInCart.size.toString()
        }
    }

    /**
     * The exact text " All Brands", with its leading space, restores the full itemsList. Any other
     * brand keeps items whose name contains it, ignoring case: "Tapal" matches "TAPAL Danedar
     * 950g".
     */
    fun setUpRecylerViewItemsForBrands(brand:String){
        val tempBrandsList=ArrayList<ItemModel>()
        if(brand != " All Brands"){
            for (i in itemsList){
                if (i.itemName.toLowerCase().contains(""+brand.toLowerCase())){
                    tempBrandsList.add(i)
                }
            }
            setUpRecyclerViewItems(tempBrandsList)
        }else{
            setUpRecyclerViewItems(itemsList)
        }
    }

    /**
     * Rebinds the items grid to a new two-column adapter for the given list, and rebuilds the
     * search suggestions from the same list. Search therefore covers only what is currently shown.
     * Any exception, such as a view missing from the current layout, is caught and the method
     * returns without binding.
     */
    private fun setUpRecyclerViewItems(listOfItems: ArrayList<ItemModel>){
        try {
            recycleListView=findViewById(R.id.itemsRecylerView)
            recycleListView.setHasFixedSize(true)
            recycleListView.layoutManager = GridLayoutManager(this, 2)
            val listOfItemsNameForAutoTextCompletion=ArrayList<String>()
            for(i in listOfItems){
                listOfItemsNameForAutoTextCompletion.add(i.itemName)
            }
            val autoTextCompleteField:AutoCompleteTextView=findViewById(R.id.search_autoTextComplete)
            autoTextCompleteField.setAdapter(
                ArrayAdapter(
                    this,
                    R.layout.support_simple_spinner_dropdown_item,
                    listOfItemsNameForAutoTextCompletion
                )
            )
            // Picking a suggestion keeps every item in the captured list whose name contains the
            // field text, matched case-sensitively. Picking "Milk" also keeps "Milk Pack 1L".
            autoTextCompleteField.setOnItemClickListener { parent, view, position, id ->
                val tempList=ArrayList<ItemModel>()
                for(i in listOfItems){
                    if(i.itemName.contains(autoTextCompleteField.text.toString())){
                        tempList.add(i)
                    }
                }
                // The filtered result is shown by replacing the whole adapter rather than changing
                // the existing one.
                val myItemAdapter:Items_Adapter= Items_Adapter(this,tempList)
                recycleListView.adapter=myItemAdapter
            }


            val myItemAdapter:Items_Adapter= Items_Adapter(this,listOfItems)
            recycleListView.adapter=myItemAdapter

        }catch (e: Exception){

        }
    }

    /**
     * Always fetches again from the server; use the next method to redraw from data already held.
     */
    fun setUpRecyclerViewCategories(){
        setCategoriesList()
    }

    /**
     * Makes no network call and relies on categoryList having been filled by an earlier load; an
     * empty list gives an empty grid.
     */
    fun setUpRecyclerViewCategoriesWithPresentData(){
        recycleListViewCategories=findViewById(R.id.categoriesRecylerView)
        recycleListViewCategories.setHasFixedSize(true)
        recycleListViewCategories.layoutManager = GridLayoutManager(this, 2)
        recycleListViewCategories.adapter=CategoriesAdapter(this, categoryList)
    }

    private fun setCategoriesList(){
        // Cleared first so that a repeated load replaces the categories instead of appending a
        // second copy.
        categoryList.clear()

        val queue = requestQueue(this)
        // The progress layout is shown before the request and hidden by both the success and the
        // error listener.
        findViewById<LinearLayout>(R.id.progressBarLayout).visibility= View.VISIBLE
        val url = "http://shop-api.example/web_services/get_all_cat.php"
        val stringReq = StringRequest(
            com.android.volley.Request.Method.GET, url, Response.Listener<String> { response ->
                val strResp = response.toString()
                // The body must be a JSON array whose entries are objects carrying "id" and
                // "title" strings.
                val jsonArray = JSONArray(strResp)
                // Volley delivers responses on the main thread, so views can be looked up and
                // changed here.
                recycleListViewCategories=findViewById(R.id.categoriesRecylerView)
                recycleListViewCategories.setHasFixedSize(true)
                recycleListViewCategories.layoutManager = GridLayoutManager(this, 2)
                for (i in 0 until jsonArray.length()) {
                    val json_obj = jsonArray.get(i).toString()
                    val obj = JSONObject(json_obj)

                    val categoryID=obj.getString("id")
                    val categoryName=obj.getString("title")
                    // The image path is the raw title plus ".jpg", so the title's characters go
                    // into the URL unchanged.
                    val categoryImage = "http://shop-api.example/imgs/category_images/${obj.getString("title")}.jpg"


                    categoryList.add(Categories_Model(categoryID,categoryName,categoryImage))


                    // The adapter is set on each pass, so after the final entry it holds the
                    // complete categoryList.
                    recycleListViewCategories.adapter=CategoriesAdapter(this, categoryList)
                }
                findViewById<LinearLayout>(R.id.progressBarLayout).visibility= View.GONE


            },
            Response.ErrorListener {
                    error ->
                findViewById<LinearLayout>(R.id.progressBarLayout).visibility= View.GONE
                this.showToast("No Responce From Server...\nCheck Your Internet Connection...")
            })
        queue.add(stringReq)
    }

    /**
     * Clears itemsList before fetching, so the filters see only the newly loaded category. An
     * empty id fetches a fixed category id instead of the one passed in; both branches parse the
     * response the same way.
     */
    fun setUpRecyclerViewForAllItemsInThisCategory(categoryID: String){
        itemsList.clear()
        if(categoryID!=""){
            val queue = requestQueue(this)
            val url = "http://shop-api.example/web_services/get_sub_cat_and_product_2.php?id="+categoryID

            val stringReq = StringRequest(
                com.android.volley.Request.Method.GET, url, Response.Listener<String> { response ->
                    val strResp = response.toString()
                    // An unparseable body becomes an empty object, so the loop below does not run
                    // and the grid is left unchanged.
                    val myJsonObj = try { JSONObject(strResp) } catch (e: Exception) { JSONObject() }

                    // Example: {"1":{"title":"Tea"},"2":{"1":{...},"2":{...}}} has length 2, so i
                    // takes only 1; "Tea" gets itemCount 2 and j runs over 1 and 2.
                    var itemCount=0
                    // Entries alternate: odd keys hold the sub category, the following key holds its items
                    for (i in 1..myJsonObj.length() step 2 ) {
                        val subCatName:String
                        try {
                            subCatName = myJsonObj.getJSONObject(""+i).getString("title").toString()

                            // getJSONObject either returns an object or throws, so a missing or
                            // non-object items entry lands in the catch and that sub category is
                            // skipped.
                            if (myJsonObj.getJSONObject(""+(i+1)) is JSONObject){
                                itemCount=myJsonObj.getJSONObject(""+(i+1)).length()
                            }
                        } catch (e: Exception) {
                            continue
                        }
                        // Items are read by keys "1" to itemCount; a key that is absent is passed
                        // over by the has check.
                        for ( j in 1..itemCount){
                            if(myJsonObj.getJSONObject(""+(i+1)).has(""+j)){
                                val itemID:String = myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("id").toString()
                                val itemName:String = myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("title").toString()
                                val price:String=myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("price").toString()
                                val itemImage:String
                                // Key "0" of an item holds its image file name; items without it
                                // get the default product image.
                                if( myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).has("0")){
                                    itemImage = "http://shop-api.example/product/${myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("0").toString()}"
                                }else{
                                    itemImage = "http://shop-api.example/product/defult-image.jpg"
                                }

                                // A JSON null price reads back as the text "null", and that item
                                // is left out. Otherwise the price is truncated to whole rupees:
                                // "249.99" becomes 249.
                                if(price!="null"){
                                    val itemPrice:Int= (price.toDouble().toInt())

                                    val itemObj:ItemModel=ItemModel(itemID,itemName,itemImage,itemPrice,subCatName)
                                    itemsList.add(itemObj)
                                }
                            }
                        }
                        // Runs once per sub category, so the grid is redrawn after each one with
                        // every item gathered so far, in a new random order.
                        Collections.shuffle(itemsList)
                        setUpRecyclerViewItems(itemsList)
                    }

                },
                Response.ErrorListener {
                        error ->
                    this.showToast("No Responce From Server...\nCheck Your Internet Connection...")
                })
            queue.add(stringReq)
        }else{
            val queue = requestQueue(this)
            val url = "http://shop-api.example/web_services/get_sub_cat_and_product_2.php?id=27"

            val stringReq = StringRequest(
                com.android.volley.Request.Method.GET, url, Response.Listener<String> { response ->
                    val strResp = response.toString()
                    // Same fallback as above: a body that fails to parse leaves the empty object,
                    // and nothing is listed.
                    var myJsonObj:JSONObject = JSONObject("{}")
                    try {
                        myJsonObj= JSONObject(strResp)

                    }catch (e:Exception){}

                    var itemCount=0
                    for (i in 1..myJsonObj.length() step 2 ) {
                        val subCatName:String
                        try {
                            subCatName = myJsonObj.getJSONObject(""+i).getString("title").toString()

                            if (myJsonObj.getJSONObject(""+(i+1)) is JSONObject){
                                itemCount=myJsonObj.getJSONObject(""+(i+1)).length()
                            }
                        } catch (e: Exception) {
                            continue
                        }
                        for ( j in 1..itemCount){
                            if(myJsonObj.getJSONObject(""+(i+1)).has(""+j)){
                                val itemID:String = myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("id").toString()
                                val itemName:String = myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("title").toString()
                                val price:String=myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("price").toString()
                                val itemImage:String
                                if( myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).has("0")){
                                    itemImage = "http://shop-api.example/product/${myJsonObj.getJSONObject(""+(i+1)).getJSONObject(""+j).getString("0").toString()}"
                                }else{
                                    itemImage = "http://shop-api.example/product/defult-image.jpg"
                                }

                                if(price!="null"){
                                    val itemPrice:Int= (price.toDouble().toInt())

                                    val itemObj:ItemModel=ItemModel(itemID,itemName,itemImage,itemPrice,subCatName)
                                    itemsList.add(itemObj)
                                }
                            }
                        }
                        Collections.shuffle(itemsList)
                        setUpRecyclerViewItems(itemsList)
                    }
                },
                Response.ErrorListener {
                        error ->
                    this.showToast("No Responce From Server...\nCheck Your Internet Connection...")
                })
            queue.add(stringReq)

        }
    }

    /**
     * Filters the loaded itemsList by exact sub category name. It issues no request, so it only
     * finds items from the last category fetch.
     */
    fun setUpRecyclerViewForAllItemsInThisCategorySubCategory(category:String,subCategory:String){
        val list =ArrayList<ItemModel>()
        for (i in itemsList){
            if (i.subCatName==subCategory){
                list.add(i)
            }
        }
        // The matches are shuffled, so the order differs each time the same sub category is
        // opened.
        Collections.shuffle(list)
        setUpRecyclerViewItems(list)
    }

    /**
     * Stores the chosen id in the shared categoryID field, where it persists after this call, and
     * then navigates to the home destination.
     */
    fun openFragment(category:String){
        Log.d("d","showFunctionName: openFragment")
        categoryID=category
        val navController = findNavController(R.id.fragment_container)
        navController.navigate(R.id.nav_home)
    }

    /**
     * Listeners are rebound on every call, so the add button always adds the item last shown.
     * Tapping the backdrop view hides the card.
     */
    fun showCardDetails(item:ItemModel){
        findViewById<View>(R.id.viewBackItemCardDetail).setOnClickListener {
            findViewById<RelativeLayout>(R.id.itemDetailCard).visibility= View.GONE
        }
        // A do-nothing listener makes the card clickable, so taps on it are consumed instead of
        // reaching the backdrop behind it.
        findViewById<MaterialCardView>(R.id.detailsCard).setOnClickListener {  }
        Glide.with(this).load(item.itemImage).into(findViewById<ImageView>(R.id.iv_itemImage_CardDetails))
        findViewById<TextView>(R.id.tv_itemName_CardDetails).text=item.itemName
        // Prices are shown as whole numbers after "Rs.", for example "Rs.249".
        findViewById<TextView>(R.id.tv_itemPrice_CardDetails).text="Rs."+item.itemPriice.toString()

        findViewById<MaterialButton>(R.id.btn_addToCard_CardDetails).setOnClickListener {
            addToCart(item)
        }

        findViewById<RelativeLayout>(R.id.itemDetailCard).visibility= View.VISIBLE

    }

    /**
     * The base implementation is never called, so back is handled entirely here. Trace: from home,
     * the first check is skipped and the second goes to categories. From categories, the activity
     * finishes. From any other destination, it goes to categories, and the second check then finds
     * categories and does nothing.
     */
    override fun onBackPressed() {
        // An order's details close first
        if (supportFragmentManager.findFragmentById(R.id.fragment_order_details)?.isVisible == true) {
            // Pops the entry named "orderDetails" together with everything above it, undoing
            // showLayoutOrderDetails.
            supportFragmentManager.popBackStackImmediate("orderDetails", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            return
        }
        // Any open item detail card is hidden on every back press past the order details check.
        findViewById<RelativeLayout>(R.id.itemDetailCard).visibility= View.GONE
        if(R.id.nav_home.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
            if(R.id.nav_categories.toString()!= findNavController(R.id.fragment_container).currentDestination?.id.toString()){
                findNavController(R.id.fragment_container).navigate(R.id.nav_categories)
            }else{
                finish()
            }
        }
        if(R.id.nav_home.toString()== findNavController(R.id.fragment_container).currentDestination?.id.toString()){
            findNavController(R.id.fragment_container).navigate(R.id.nav_categories)
        }else if(R.id.nav_categories.toString()== findNavController(R.id.fragment_container).currentDestination?.id.toString()){

        }

    }

    /**
     * Adds rather than replaces, placing OrderDetails over whatever fills the container. The back
     * stack name must match the one onBackPressed pops.
     */
    fun showLayoutOrderDetails(){
        supportFragmentManager.beginTransaction().add(R.id.fragment_order_details,
            OrderDetails()
        ).addToBackStack("orderDetails").commit()
    }

    /**
     * itemsInCart is shared companion state, so the counter is rewritten whenever this screen
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        val cartTv:TextView=findViewById(R.id.tv_itemsInCartNumber)
        cartTv.text=itemsInCart.size.toString()
    }

    fun openFragmentCategories(){
        val navController = findNavController(R.id.fragment_container)
        navController.navigate(R.id.nav_categories)
    }

    /**
     * Companion fields are static: they are shared by every instance and by any class that reads
     * them, and they last until the process ends rather than being saved with the activity.
     */
    companion object{
        var userNear:String= ""
        var userFName:String=""
        var userLName:String=""
        /**
         * Holds the items of the last fetched category; the brand, sub category and search filters
         * all start from it.
         */
        var itemsList=ArrayList<ItemModel>()
        /**
         * Written by openFragment with the category chosen by the user.
         */
        var categoryID:String=""
        /**
         * Cart contents; its size is what the toolbar counter shows.
         */
        var itemsInCart=ArrayList<ItemModel>()
        /**
         * Filled by setCategoriesList and reused without a fetch by
         * setUpRecyclerViewCategoriesWithPresentData.
         */
        var categoryList:ArrayList<Categories_Model> = ArrayList<Categories_Model>()
        /**
         * The header shows this and userEmail only as they stand when setUserDetails runs.
         */
        var userFullName=""
        var userEmail=""
        var userID=""
        var userPhone=""
        var userAddress=""

        var currentOrderID=""
    }
}
