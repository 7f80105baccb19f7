/*
 * Lists the welfare entries read from the bundled welfare.json asset. The view is set up first so
 * that the adapter exists. The JSON is then parsed into welfareList, which the adapter shares by
 * reference, and a single notifyDataSetChanged shows the result.
 */
package com.priratra.xiniubox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.priratra.xiniubox.databinding.FragmentWelfareBinding
import java.io.InputStreamReader
import org.json.JSONObject

class WelfareFragment : Fragment() {
    private var _binding: FragmentWelfareBinding? = null
    /**
     * The backing field is non-null only between onCreateView and onDestroyView. Reading this
     * outside that span throws.
     */
    private val binding get() = _binding!!
    private lateinit var welfareAdapter: WelfareAdapter
    private val welfareList = mutableListOf<WelfareItem>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentWelfareBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before loading, because loadWelfareData calls
        // notifyDataSetChanged on it.
        initRecyclerView()
        loadWelfareData()
    }

    private fun initRecyclerView() {
        welfareAdapter = WelfareAdapter(requireContext(), welfareList)
        binding.rvWelfareList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = welfareAdapter
        }
    }

    private fun loadWelfareData() {
        try {
            val inputStream = requireContext().assets.open("welfare.json")
            val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            val jsonString = inputStreamReader.readText()
            inputStreamReader.close()

            val jsonObject = JSONObject(jsonString)
            val keys = jsonObject.keys()

            welfareList.clear()
            while (keys.hasNext()) {
                val key = keys.next()
                // Each top-level key names one entry and becomes its id. getJSONObject throws if
                // the value is not an object, which ends the whole load in the catch below.
                val itemObj = jsonObject.getJSONObject(key)

                // 检查开关状态
                val switchOn = itemObj.optBoolean("switch", true)
                if (switchOn) {
                    val welfareItem = WelfareItem(
                        id = key,
                        icon = itemObj.optString("icon", ""),
                        title = itemObj.optString("title", ""),
                        content = itemObj.optString("content", ""),
                        button = itemObj.optString("button", ""),
                        url = itemObj.optString("url", "")
                    )
                    welfareList.add(welfareItem)
                }
            }

            welfareAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "加载福利数据失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
