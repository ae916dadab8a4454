/*
 * Shows the details of one company, chosen by the "id" intent extra, as swipeable tabs. onCreate
 * sets up the toolbar, starts an asynchronous fetch of the details, and then binds the tab strip
 * to the pager. When a successful answer arrives, the pager gets its pages: one that is added
 * every time, plus schedule and payment pages only when those lists are non-empty. Icons are then
 * set by tab position, and the action stored in the session is reported back to the server. The id
 * and uuid fields are shared by both requests, and the loaded company feeds the tab setup.
 */
package br.com.quanoza.activity.empresa;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import br.com.quanoza.R;
import br.com.quanoza.client.ClientApi;
import br.com.quanoza.components.TotelBaseActivity;
import br.com.quanoza.components.ViewPagerAdapter;
import br.com.quanoza.dto.EmpresaDTO;
import br.com.quanoza.dto.GeoLocalizacaoDTO;
import br.com.quanoza.fragment.EmpresaHorarioFragment;
import br.com.quanoza.fragment.EmpresaPagamentoFragment;
import br.com.quanoza.fragment.EmpresaSobreFragment;
import br.com.quanoza.util.SessaoUtil;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmpresaDetalhesActivity extends TotelBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Context mContext;
    private long id;
    private String uuid;
    private EmpresaDTO empresa;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empresa_detalhes);
        mContext = getApplicationContext();

        // A missing extra yields 0, and that value is sent as is in both requests.
        id = getIntent().getLongExtra("id", 0);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        uuid = "APP_UUID_PLACEHOLDER";

        viewPager = findViewById(R.id.viewpager);
        // This only enqueues the request, so the pager has no adapter yet. setupWithViewPager
        // follows later adapter changes, so tabs still appear once setupViewPager runs.
        carregarConteudo();

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void carregarConteudo() {
        // Coordinates are sent only when a valid geolocation is stored in the session. Otherwise
        // the request carries no location.
        final GeoLocalizacaoDTO geo = SessaoUtil.getGeoLocalizacao(getApplicationContext());
        Map<String, Object> params = new HashMap<>();
        if (geo != null && geo.isValid()) {
            params.put("lat", geo.getLatitude());
            params.put("lng", geo.getLongitude());
        }

        ClientApi.getCached(mContext).findEmpresaDetalhes(uuid, id, params).enqueue(new Callback<EmpresaDTO>() {
            @Override
            public void onResponse(final Call<EmpresaDTO> call, final Response<EmpresaDTO> response) {
                // On Android, Retrofit calls back on the main thread, so views are updated
                // directly here. A non-success status does nothing, so no pages and no message are
                // shown.
                if (response.isSuccessful()) {
                    empresa = response.body();
                    setupViewPager();
                    // The access log is sent only after the details have loaded, and after the
                    // tabs exist.
                    log();
                }
            }

            @Override
            public void onFailure(final Call<EmpresaDTO> call, final Throwable t) {
                Toast.makeText(mContext, getString(R.string.indisponivel), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Titles are empty strings, so icons are the only tab labels. Page order here must match the
     * icon order below.
     */
    private void setupViewPager() {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(EmpresaSobreFragment.newInstance(empresa), "");

        if (!empresa.getHorarios().isEmpty()) {
            adapter.addFragment(EmpresaHorarioFragment.newInstance(empresa), "");
        }

        if (!empresa.getCartoes().isEmpty()) {
            adapter.addFragment(EmpresaPagamentoFragment.newInstance(empresa), "");
        }

        viewPager.setAdapter(adapter);
        // Tab indices follow the order in which the fragments were added
        AtomicInteger iter = new AtomicInteger(0);
        // Example: with no schedules and some cards, the info icon goes to tab 0 and the payment
        // icon to tab 1.
        setTabIcon(iter.getAndIncrement(), R.drawable.ic_info);

        if (!empresa.getHorarios().isEmpty()) {
            setTabIcon(iter.getAndIncrement(), R.drawable.ic_time);
        }
        if (!empresa.getCartoes().isEmpty()) {
            setTabIcon(iter.getAndIncrement(), R.drawable.ic_pagamento);
        }

    }

    /**
     * getTabAt gives null for an index with no tab, which is then skipped.
     */
    private void setTabIcon(final int index, final int resId) {
        final TabLayout.Tab tab = tabLayout.getTabAt(index);
        if(tab != null) {
            tab.setIcon(resId);
        }
    }

    private void log() {
        // Sends the action recorded in the session (set to GC by the list screen before it opens
        // this one). Both callbacks ignore the result.
        String log = SessaoUtil.getLogAcao(mContext).toString();
        ClientApi.get(mContext).empresaLog(uuid, log, id).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(final Call<Void> call, final Response<Void> response) {
            }

            @Override
            public void onFailure(final Call<Void> call, final Throwable t) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
