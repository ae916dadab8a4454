/*
 * Robolectric tests of VotacaoHistoricoCupomActivity: the coupons of a vote arrive in pages of
 * twenty, a pull starts the list over, a vote without coupons shows the empty-list text and a
 * refused token shows the expired-session message. cupons logs in with the given token and opens
 * the screen with the vote id as the long extra id.
 */
package br.com.quanoza;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import br.com.quanoza.activity.votacao.VotacaoHistoricoCupomActivity;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VotacaoTest extends Apoio {

    private RecyclerView cupons(String token, long idVotacao) {
        entrar(token);
        Intent intent = new Intent(app, VotacaoHistoricoCupomActivity.class).putExtra("id", idVotacao);
        return Robolectric.buildActivity(VotacaoHistoricoCupomActivity.class, intent).setup().get().findViewById(R.id.lista_recyclerView);
    }

    @Test
    public void cuponsDaVotacaoEmPaginasDeVinte() {
        RecyclerView lista = cupons("token-associado", 26);
        esperar(() -> lista.getAdapter().getItemCount() == 20);
        assertEquals("MA-1000", textos(lista).get(0));

        // Pulled while the second page is on its way: the list starts again with the first page alone
        lista.scrollBy(0, 100000);
        // Right after the scroll the adapter holds one item beyond the twenty coupons, before the
        // second page arrives.
        assertEquals(21, lista.getAdapter().getItemCount());
        puxar(lista);
        esperar(() -> lista.getAdapter().getItemCount() >= 20);
        // Exactly twenty, so the late second page is not appended to the restarted list.
        assertEquals(20, lista.getAdapter().getItemCount());
        assertEquals("MA-1000", textos(lista).get(0));

        lista.scrollToPosition(19);
        // Scrolling to the 20th coupon loads the rest, 23 in all.
        esperar(() -> lista.getAdapter().getItemCount() == 23);
    }

    @Test
    public void votacaoSemCuponsMostraNenhumETokenRecusadoOAvisoDeSair() {
        RecyclerView lista = cupons("token-associado", 27);
        esperar(() -> textos(lista).equals(Collections.singletonList(app.getString(R.string.nenhum_registro))));

        // The same screen with a refused token ends in the expired-session message.
        cupons("token-vencido", 26);
        esperar(() -> app.getString(R.string.sessao_expirada).equals(mensagem()));
    }
}
