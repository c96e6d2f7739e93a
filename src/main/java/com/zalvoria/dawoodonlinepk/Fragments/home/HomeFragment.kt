/*
 * Shows a home screen with a sub category spinner, a brand spinner and a search box. It fills both
 * spinners from JSON fetched with Volley and tells the hosting MainActivity which items to list.
 * onViewCreated requests sub categories for MainActivity.categoryID, that answer starts the brands
 * request, and spinner selections or typing then call MainActivity refresh methods. Sub category
 * titles and ids live in two lists whose indices match, and brandsList is one list shared by both
 * brand loaders and the brand spinner's adapter. Adapters are set before the network answers
 * arrive, so the lists are filled in place afterwards, and the host must be MainActivity because
 * the listeners cast context to it.
 */
package com.zalvoria.dawoodonlinepk.Fragments.home

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.zalvoria.dawoodonlinepk.MainActivity
import com.zalvoria.dawoodonlinepk.R
import com.zalvoria.dawoodonlinepk.getBrandsUrl
import com.zalvoria.dawoodonlinepk.requestQueue
import com.zalvoria.dawoodonlinepk.showToast

import org.json.JSONObject

class HomeFragment : Fragment() {


    /**
     * Sub category titles in spinner order; getSubCategories replaces it with a new list whose
     * first entry is " All Categories".
     */
    var subCat = arrayListOf<String>()
    /**
     * Ids parallel to subCat: entry 0 is the placeholder " All ID's", so subCatID[n] is the id of
     * the title at spinner position n.
     */
    var subCatID = arrayListOf<String>()
    var brand = arrayListOf<String>()

    companion object {
        // Keys of the brands answer whose objects were read by setUpBrandsSpinner; as a companion
        // member it is one list shared by every HomeFragment instance.
        var BrandSubCatID = arrayListOf<String>()

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // loading animation
        val progressBarLayout = requireView().findViewById<LinearLayout>(R.id.progressBarLayoutHome)
        // The layout is shown at once and hidden by the posted runnable after 2000 ms, on a timer
        // rather than when the requests finish.
        progressBarLayout.visibility = View.VISIBLE
        Handler().postDelayed(Runnable {
            val progressBarLayout =
                view.findViewById<LinearLayout>(R.id.progressBarLayoutHome)
            progressBarLayout.visibility = View.GONE
        }, 2000)
        // getSubCategories returns right away holding only " All Categories"; the adapter below
        // wraps that same list, and the response callback appends to it later.
        subCat = getSubCategories()
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, subCat)
        val spinnerSubCat = requireView().findViewById<Spinner>(R.id.spinner_SubCategories)
        spinnerSubCat.adapter = adapter
        // Set after the adapter, so the spinner's first selection at position 0 goes down the "
        // All Categories" path of this listener.
        setSubCategoriesSpinnerListener()
    }

    /**
     * Queues the sub category request and returns the list that its callback fills, after which
     * the callback starts setUpBrandsSpinner.
     */
    private fun getSubCategories(): ArrayList<String> {
        val subCatList: ArrayList<String> = arrayListOf()
        // Used when MainActivity.categoryID is empty. setUpBrandsSpinner and
        // setUpBrandsSpinnerForSubCategory fall back to the same value.
        var categoryID = "27"
        subCatList.add(" All Categories")
        // Cleared and reseeded so its placeholder sits at index 0 next to " All Categories",
        // keeping both lists aligned.
        subCatID.clear()
        subCatID.add(" All ID's")
        if (MainActivity.categoryID != "") {
            categoryID = MainActivity.categoryID
            val queue = requestQueue(requireContext())
            val subCatRequest = StringRequest(
                Request.Method.GET,
                "http://shop.example/web_services/get_sub_cat_and_product_2.php?id=$categoryID",
                { response ->
                    try {
                        val subCatAndProducts = JSONObject(response)
                        val length = subCatAndProducts.length()
                        // The keys read are the odd numbers from 1 up to
                        // length. For example, length 6 reads "1", "3" and "5", and each of these
                        // holds an object with "title" and "id". Title and id are appended together,
                        // so the same index in subCatList and subCatID refers to the same subcategory.
                        for (i in 1..length step 2) {
                            subCatList.add(
                                subCatAndProducts.getJSONObject(i.toString()).getString("title")
                            )
                            subCatID.add(subCatAndProducts.getJSONObject(i.toString()).getString("id"))

                        }
                    } catch (_: Exception) {
                    }
                    // Runs after parsing even when the try block stopped part way, so brands are
                    // loaded with whatever titles were added by then.
                    setUpBrandsSpinner()
                },
                { error ->
                    if (context != null) {
                        // The toast is shown only while the fragment is still attached to a
                        // context.
                        context?.showToast("No Responce From Server...\nCheck Your Internet Connection...")
                    }
                }
            )
            queue.add(subCatRequest)
        } else {
            // Same request and parsing as the branch above, with the fallback id in the query.
            val queue = requestQueue(requireContext())
            val subCatRequest = StringRequest(
                Request.Method.GET,
                "http://shop.example/web_services/get_sub_cat_and_product_2.php?id=${categoryID}",
                { response ->
                    try {
                        val subCatAndProducts = JSONObject(response)
                        val length = subCatAndProducts.length()
                        for (i in 1..length step 2) {
                            subCatList.add(
                                subCatAndProducts.getJSONObject(i.toString()).getString("title")
                            )
                            subCatID.add(subCatAndProducts.getJSONObject(i.toString()).getString("id"))
                        }
                    } catch (_: Exception) {
                    }
                    setUpBrandsSpinner()

                },
                { error ->
                    if (context != null) {
                        // This branch shows Volley's error message instead of the fixed connection
                        // text.
                        context?.showToast("Error" + error.message)
                    }
                }
            )
            queue.add(subCatRequest)
        }
        return subCatList
    }

    /**
     * Shared by setUpBrandsSpinner and setUpBrandsSpinnerForSubCategory and wrapped by the brand
     * spinner's adapter, so each loader edits what the spinner holds.
     */
    val brandsList = arrayListOf<String>()
    private fun setSubBrandsSpinnerListener() {
        // Set an item selected listener for the brands spinner
        val spinnerSubBrands = requireView().findViewById<Spinner>(R.id.spinner_Brands)
        // Each brand selection sends one name to MainActivity.setUpRecylerViewItemsForBrands; the
        // condition reads the sub categories spinner, and otherwise the brand spinner's selected
        // text is sent.
        spinnerSubBrands.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View?, position: Int, id: Long
                ) {
                    val spinnerSubCat =
                        requireView().findViewById<Spinner>(R.id.spinner_SubCategories)
                    if (spinnerSubCat.selectedItem.toString().equals(" All Brands")) {
                        (context as MainActivity).setUpRecylerViewItemsForBrands(" All Brands")

                    } else {
                        val spinnerSubBrands =
                            requireView().findViewById<Spinner>(R.id.spinner_Brands)
                        (context as MainActivity).setUpRecylerViewItemsForBrands(
                            spinnerSubBrands.selectedItem.toString()
                        )
                    }

                }

                override fun onNothingSelected(parentView: AdapterView<*>) {

                }

            }

        // Listen for text changes in the AutoCompleteTextView
        requireView().findViewById<AutoCompleteTextView>(R.id.search_autoTextComplete)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // do something when text has changed
                    val myCompleteTV =
                        requireView().findViewById<AutoCompleteTextView>(R.id.search_autoTextComplete)

                    // Fires on every edit; once the text has at least two characters each change
                    // sends the whole text, so typing "ab" then "abc" makes two calls to the same
                    // method brand selection uses.
                    if (myCompleteTV.text.toString().length > 1) {//only search when number of text is more than 1
                        (context as MainActivity).setUpRecylerViewItemsForBrands(myCompleteTV.text.toString())

                    }
                }

                override fun afterTextChanged(editable: Editable?) {

                }
            })
    }

    /**
     * Chooses between category wide and single sub category loading from the selected title.
     */
    private fun setSubCategoriesSpinnerListener() {
        val spinnerSubCat = requireView().findViewById<Spinner>(R.id.spinner_SubCategories)

        spinnerSubCat.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>,
                    selectedItemView: View?, position: Int, id: Long
                ) {
                    // Get the selected item from the spinner
                    if (spinnerSubCat.selectedItem.toString().equals(" All Categories")) {//iF ALL CATEGORIES IS SELECT, THEN SELECT ALL BRANDS FROM ALL SUB CATEGORIES
                        // Position 0 reloads every brand of the category and asks MainActivity for
                        // all items in it.
                        setUpBrandsSpinner()
                        (context as MainActivity).setUpRecyclerViewForAllItemsInThisCategory(
                            MainActivity.categoryID
                        )
                    } else { // otherwise load only the brands of the selected sub category
                        // Relies on subCat and subCatID sharing indices: position 2 picks
                        // subCatID[2], the id appended with the second fetched title.
                        setUpBrandsSpinnerForSubCategory(subCatID[spinnerSubCat.selectedItemPosition])
                        (context as MainActivity).setUpRecyclerViewForAllItemsInThisCategorySubCategory(
                            MainActivity.categoryID,
                            spinnerSubCat.selectedItem.toString()
                        )
                    }


                }

                override fun onNothingSelected(parentView: AdapterView<*>) {


                }

            }
    }

    private fun setUpBrandsSpinner() {//THIS FUNCTION FETCHES AND LOAD Brands IN THE LIST FOR DISPLAY

        // Cleared and seeded now so the spinner holds only " All Brands" until the answer arrives.
        brandsList.clear()
        brandsList.add(" All Brands")


        // Called from the sub categories' answer too, which may come after the fragment has gone
        val queue = requestQueue(context ?: return)
        var brandsUrl = ""

        if (MainActivity.categoryID == "") {
            brandsUrl = getBrandsUrl("27")
        } else {
            brandsUrl = getBrandsUrl(MainActivity.categoryID)
        }
        val brandsRequest = StringRequest(
            Request.Method.GET, brandsUrl,
            { response ->
                BrandSubCatID.clear()
                // This is called twice as the screen opens, so each answer replaces the brands listed
                brandsList.clear()
                brandsList.add(" All Brands")
                try {
                    val returnedObject = JSONObject(response)
                    // Each top level key is a group of brands whose object holds the names;
                    // setUpBrandsSpinnerForSubCategory matches these keys against a sub category
                    // id.
                    val keys = returnedObject.keys()

                    while (keys.hasNext()) {
                        val currentKey = keys.next()
                        try {
                            val JSONObjectKeyValue = returnedObject.getJSONObject(currentKey)
                            // Reads string keys 2, 5, 8 and so on, never past length(): length 7
                            // reads "2" and "5", and length 8 reads "2", "5" and "8".
                            for (i in 2..JSONObjectKeyValue.length() step 3) {

                                // Names containing "other" in any letter case, such as "Others",
                                // are left out of the list.
                                if (!JSONObjectKeyValue.get(i.toString()).toString().toLowerCase()
                                        .contains("other")
                                ) {
                                    brandsList.add(
                                        JSONObjectKeyValue.get(
                                            i.toString()
                                        ).toString()
                                    )
                                }

                            }
                            // Recorded only after its object was read without an exception; a
                            // failing key is skipped by the inner catch and the remaining keys are
                            // still read.
                            BrandSubCatID.add(currentKey)
                        } catch (_: Exception) {
                        }
                    }
                } catch (_: Exception) {
                }
            },
            { error ->
                if (context != null) {
                    context?.showToast("No Responce From Server...\nCheck Your Internet Connection...")
                }
            }
        )

        queue.add(brandsRequest)


        // Runs right after queuing, before the answer; the adapter wraps brandsList itself, which
        // the callback then clears and refills.
        try {
            setSubBrandsSpinnerListener()
            val adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, brandsList)
            val spinnerBrands =
                requireView().findViewById<Spinner>(R.id.spinner_Brands)
            spinnerBrands.adapter = adapter
        } catch (_: Exception) {
        }
    }

    private fun setUpBrandsSpinnerForSubCategory(subCatID: String) {//THIS FUNCTION FETCHES AND LOAD Brands OF ONE SUB CATEGORY IN THE LIST FOR DISPLAY

        // Unlike setUpBrandsSpinner, no " All Brands" entry is seeded, and the callback appends
        // without clearing again.
        brandsList.clear()

        val queue = requestQueue(requireContext())
        var brandsUrl = ""

        if (MainActivity.categoryID == "") {
            brandsUrl = getBrandsUrl("27")
        } else {
            brandsUrl = getBrandsUrl(MainActivity.categoryID)
        }

        // Fetches the whole brands answer for the category again and keeps one group on the
        // device.
        val brandsRequest = StringRequest(
            Request.Method.GET, brandsUrl,
            { response ->
                try {
                    val returnedObject = JSONObject(response)
                    val keys = returnedObject.keys()
                    while (keys.hasNext()) {
                        val currentKey = keys.next()
                        try {
                            // Compares the parameter subCatID, not the field of the same name, so
                            // only the group keyed by the chosen sub category's id is read.
                            if (currentKey.equals(subCatID)) {
                                val JSONObjectKeyValue = returnedObject.getJSONObject(currentKey)
                                // Same key pattern and "other" filter as setUpBrandsSpinner, for
                                // example keys "2" and "5" when the group's length is 7.
                                for (i in 2..JSONObjectKeyValue.length() step 3) {
                                    if (!JSONObjectKeyValue.get(i.toString()).toString().toLowerCase()
                                            .contains("other")
                                    ) {
                                        brandsList.add(
                                            JSONObjectKeyValue.get(
                                                i.toString()
                                            ).toString()
                                        )

                                    }
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                } catch (_: Exception) {
                }
            },
            { error ->
                if (context != null) {
                    context?.showToast("No Responce From Server...\nCheck Your Internet Connection...")
                }
            }
        )

        queue.add(brandsRequest)

        try {
            brandsList.add(" " + brandsList[0])
            val adapter =
                ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, brandsList)
            val spinnerBrands =
                requireView().findViewById<Spinner>(R.id.spinner_Brands)
            spinnerBrands.adapter = adapter
            setSubBrandsSpinnerListener()
        } catch (_: Exception) {
        }


    }

}
