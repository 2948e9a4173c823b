/*
 * Holds the keys under which lists and settings are read back through SocialUtils.getListField,
 * plus hex colors for the action bar. Every method is static, keeps no state and reads only
 * through the Context it is given. Most initLists methods fetch the string for one key, parse it
 * as a JSON array and wrap each element in a model object; the HTML and integer variants return
 * the string unparsed. JSON errors are caught and printed, so callers get whatever was built
 * before the failure. Login, subscription, configuration, editorial, news, category-name and
 * advertising lists come back empty in that case, while content, category and thumb lists come
 * back as null.
 */
package br.com.pelranix.nuvemjornaleiro.utils;

import android.content.Context;

import br.com.pelranix.nuvemjornaleiro.models.Assinatura;
import br.com.pelranix.nuvemjornaleiro.models.Categoria;
import br.com.pelranix.nuvemjornaleiro.models.Configuracao;
import br.com.pelranix.nuvemjornaleiro.models.Editorial;
import br.com.pelranix.nuvemjornaleiro.models.Jornal;
import br.com.pelranix.nuvemjornaleiro.models.Noticia;
import br.com.pelranix.nuvemjornaleiro.models.Publicidade;
import br.com.pelranix.nuvemjornaleiro.models.Revista;
import br.com.pelranix.nuvemjornaleiro.models.Thumb;
import br.com.pelranix.nuvemjornaleiro.models.TipoLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static-only holder; the constants below are the lookup keys passed to SocialUtils.getListField
 * by the methods at the end, or by callers directly, so changing a key's string changes which
 * stored entry is read.
 */
public class MyExtras
{
    //Simbolizacao de valores do prefs----------------------------------------------
    public final static String THUMBS_DOWNLOAD = "THUMBS_DOWNLOAD";
    public final static String LA = "la";
    public final static String CODESMS = "codesms";
    /**
     * A String, not a boolean: compare it with equals, not ==, against any stored text flag.
     */
    public final static String FALSE = "false";

    //extrae InfoUsuario
    public final static String SUCESSO = "sucesso";
    /**
     * SUCESSO and RESULT are plain field names; nothing in this class reads them.
     */
    public final static String RESULT = "result";

    //atualizar data/hora
    public final static String LASTACCESS = "lastaccess";
    /**
     * LASTACCESS and TIMEOFFLINE are only keys here; how their values are formatted is decided
     * wherever they are written.
     */
    public final static String TIMEOFFLINE = "timeoffline";

    //Recuperar lista de idiomas
    public final static String CONFIG_IDIOMAS = "config_idiomas";

    //Recuperar lista de agencias
    public final static String CONFIG_AGENCIAS = "config_agencias";

    //Recuperar lista de paises
    public final static String CONFIG_PAISES = "config_paises";

    //Recuperar lista de editoriais
    public final static String CONFIG_EDITORIAIS = "config_editoriais";

    //Recuperar lista de tipos de assinatura
    public final static String TIPOS_ASSINATURA = "tipos_assinatura";

    //Recuperar lista de tipos de login
    public final static String TIPOS_LOGIN = "tipos_login";

    //Recuperar lista de termos de uso
    public final static String TERMO_USO = "termo_uso";

    //Recuperar lista de editoriais/patrocinadores atuais
    public final static String LIST_EDITORIAIS = "list_editoriais";

    //Recuperar lista de noticias
    public final static String LIST_NOTICIAS = "list_noticias";

    //Seleçoes............................
    public final static String LIST_THUMBS_DEGUSTACAO = "list_thumbs_degustacao";
    public final static String LIST_THUMBS_ESTANTE = "list_thumbs_estante";

    //Categorias
    public final static String LIST_CATEGORIAS = "list_categorias";
    /**
     * The stored key is the singular "categoria_revista" while the jornais key is plural, so code
     * must use the constant rather than retype the string.
     */
    public final static String CATEGORIA_REVISTAS = "categoria_revista";
    public final static String CATEGORIA_JORNAIS = "categoria_jornais";

    //Conteudo Revistas
    public final static String CONTEUDO_REVISTAS = "conteudo_revistas";

    //Conteudo Jornais
    public final static String CONTEUDO_JORNAIS = "conteudo_jornais";

    //publicidades
    public final static String LISTA_PUBLICIDADES = "lista_publicidades";
    public final static String IS_PUBLICIDADE = "is_publicidade";

    //Thumbs da tela Principal
    public final static String LIST_THUMBS_REVISTAS = "list_thumbs_revistas";
    public final static String LIST_THUMBS_JORNAIS = "list_thumbs_jornais";
    public final static String LIST_THUMBS_BUSCA = "list_thumbs_busca";
    public final static String TITULOS_ACAO = "titulos_acao";

    //Thumbs da tela de Busca Revistas
    public final static String TITULOS_ACAO_BUSCA_R = "titulos_acao_busca_r";

    //Thumbs da tela de Busca Jornais
    public final static String TITULOS_ACAO_BUSCA_J = "titulos_acao_busca_j";
    /**
     * Unlike the TITULOS_ACAO_BUSCA keys above it, this key carries no screen suffix and is shared
     * by whichever screen uses it.
     */
    public final static String TIPO_ACAO = "tipo_acao";

    //Thumbs da tela de Busca por Categorias
    public final static String LIST_THUMBS_CATEGORIAS_REVISTAS = "list_thumbs_categorias_revistas";
    public final static String LIST_THUMBS_CATEGORIAS_JORNAIS = "list_thumbs_categorias_jornais";
    public final static String TITLE_CONTEUDO = "title_conteudo";

    //Detalhe da revista/edição
    public final static String TITLE_DETALHE_CONTEUDO = "title_detalhe_conteudo";

    //exibir jornais de hoje;
    public final static String ACAO_JORNAIS = "acao_jornais";
    public final static String TITULOS_ACAO_JORNAIS = "titulos_acao_jornais";
    public final static String CATEGORIAS_ACAO_JORNAIS = "categorias_acao_jornais";

    //exibir revistas de hoje;
    public final static String ACAO_REVISTA = "acao_revista";
    public final static String TITULOS_ACAO_REVISTA = "titulos_acao_revista";
    public final static String CATEGORIAS_ACAO_REVISTA = "categorias_acao_revista";


    //buscas realizadas
    public final static String ACAO_BUSCA = "acao_busca";
    public final static String BUSCA_NOTICIA = "busca_noticia";
    public final static String CATEGORIAS_ACAO_BUSCA = "categorias_acao_busca";

    //Detalhe das noticias
    public final static String ACAO_NOTICIA = "acao_noticia";

    //Busca o ultimo tela aberta
    public final static String ULTIMA_TELA = "ultima_tela";

    //Busca na estante
    public final static String ACAO_ESTANTE = "acao_estante";
    public final static String TITULOS_ACAO_ESTANTE = "titulos_acao_estante";
    public final static String TITULOS_ACAO_DEGUSTACAO = "titulos_acao_degustacao";
    public final static String CATEGORIAS_ACAO = "categorias_acao";
    public final static String CATEGORIAS_ACAO_ESTANTE = "categorias_acao_estante";

    //tela principal
    public final static String MESSAGEASS = "messageass";
    public final static String MESSAGE = "message";

    //thumb configuration
    public final static String INT_THUMB_REGISTROS = "int_thumb_registros";
    /**
     * Key names only; the counts they label are stored and parsed elsewhere, and
     * initListsINTtoString returns them as raw text.
     */
    public final static String INT_THUMB_PAGINAS = "int_thumb_paginas";


    //CORES PARA DETENTAR NO ACTION BAR
    public final static String colorNoticia = "#FB8521";  //laranjado da logo
    /**
     * Each color is a "#RRGGBB" string with no alpha digits, so any parser expecting "#AARRGGBB"
     * would read it differently.
     */
    public final static String colorRevista = "#448CCB";  //azul da logo
    public final static String colorJornal = "#8DC540";   //verde da logo
    public final static String colorEstante = "#88276C"; //roxo da logo

    //Cria e devolve uma lista de tipos de login
    public static List<TipoLogin> initListsTipoLogin(Context ctx)
    {
        // Stays null if the JSONArray constructor throws, but nothing after the catch reads it, so
        // the method still returns the list.
        JSONArray array = null;
        List<TipoLogin> lista = new ArrayList<>();

        try
        {
            array =  new JSONArray(SocialUtils.getListField(ctx,  TIPOS_LOGIN));

            // If the third element is malformed, getJSONObject throws on i = 2 and the list keeps
            // the first two items before the catch returns it.
            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new TipoLogin(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            // The exception is only printed; the caller cannot tell a parse failure from an empty
            // stored array, since both give an empty list.
            e.printStackTrace();
        }

        // Never null: the list is created before the try, so the caller always gets an instance
        // even when parsing fails.
        return lista;
    }

    //Cria e devolve uma lista de tipos de assinatura
    public static List<Assinatura> initListsAssinatura(Context ctx)
    {
        JSONArray array = null;
        List<Assinatura> lista = new ArrayList<>();

        try
        {
            // Same flow as initListsTipoLogin, but reads the TIPOS_ASSINATURA entry and builds
            // Assinatura objects.
            array =  new JSONArray(SocialUtils.getListField(ctx,  TIPOS_ASSINATURA));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Assinatura(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria e devolve uma lista de configuracao
    public static List<Configuracao> initListsConfiguracao(Context ctx, String tipo)
    {
        JSONArray array = null;
        List<Configuracao> lista = new ArrayList<>();

        try
        {
            // The caller picks the key, for example CONFIG_IDIOMAS, CONFIG_PAISES or
            // CONFIG_AGENCIAS; every element is wrapped as Configuracao regardless of which list
            // it came from.
            array =  new JSONArray(SocialUtils.getListField(ctx,  tipo));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Configuracao(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria e devolve uma lista de configuracao em HTML
    public static String initListsStringHTML(Context ctx, String tipo)
    {
        // No parsing happens here despite the name: the stored string for the key, for example
        // TERMO_USO, is returned exactly as getListField gives it.
        String html = SocialUtils.getListField(ctx,  tipo);
        return html;
    }

    //Cria e devolve uma lista de editoriais
    public static List<Editorial> initListsEditorial(Context ctx)
    {
        JSONArray array = null;
        List<Editorial> lista = new ArrayList<>();

        try
        {
            // Reads LIST_EDITORIAIS and wraps each element as Editorial; on a parse error the
            // partial or empty list is returned, never null.
            array =  new JSONArray(SocialUtils.getListField(ctx,  LIST_EDITORIAIS));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Editorial(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria e devolve uma lista de Noticias
    public static List<Noticia> initListsNoticia(Context ctx)
    {
        JSONArray array = null;
        List<Noticia> lista = new ArrayList<Noticia>();

        try
        {
            // After the loop, the first element's "quicklook" field is copied onto the first
            // Noticia as its image path.
            array =  new JSONArray(SocialUtils.getListField(ctx,  LIST_NOTICIAS));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Noticia(array.getJSONObject(i)));
            }

            //ADD a chamada para a imagem principal da tela
            String imagem = array.getJSONObject(0).getString("quicklook");

            // An empty array makes getJSONObject(0) throw, and a missing "quicklook" makes
            // getString throw; both land in the catch and leave the list as built, without the
            // image path.
            if(imagem != null && !imagem.equalsIgnoreCase(""))
                lista.get(0).setCaminhoImagem(imagem);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria e devolve uma lista de Categorias
    public static List<String> initListsCategoria(Context ctx)
    {
        JSONArray array = null;
        List<String> lista = new ArrayList<String>();

        try
        {
            // Elements are kept as raw values rather than wrapped in a model, so the result is a
            // list of category names.
            array =  new JSONArray(SocialUtils.getListField(ctx,  LIST_CATEGORIAS));

            for(int i = 0; i < array.length(); i++)
            {
                // opt returns null instead of throwing when an index has no value, so such a slot
                // becomes a null entry in the list.
                lista.add( (String) array.opt(i));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria e devolve uma lista de Conteudos(revistas)
    public static List<Revista> initListsConteudo(Context ctx, String type)
    {
        JSONArray array = null;
        List<Revista> lista = new ArrayList<Revista>();

        try
        {
            // The key decides which stored list is read, for example CONTEUDO_REVISTAS or
            // CONTEUDO_JORNAIS; both are parsed as Revista.
            array =  new JSONArray(SocialUtils.getListField(ctx,  type));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Revista(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Unlike the methods above, an empty result is reported as null, so callers must
        // null-check before iterating.
        if(lista.isEmpty())
            return null;
        else
            return lista;
    }

    //Cria e devolve uma lista de Categorias
    public static List<Categoria> initListsCategoriasRevistas(Context ctx)
    {
        JSONArray array = null;
        List<Categoria> lista = new ArrayList<Categoria>();

        try
        {
            array =  new JSONArray(SocialUtils.getListField(ctx,  CATEGORIA_REVISTAS));

            for(int i = 0; i < array.length(); i++)
            {
                // Each element must wrap its data in a "Category" object; an element without it
                // throws and stops the loop, keeping the categories already added.
                lista.add(new Categoria(array.getJSONObject(i).getJSONObject("Category")));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if(lista.isEmpty())
            return null;
        else
            return lista;
    }

    //Cria e devolve uma lista de Categorias
    public static List<Jornal> initListsCategoriasJornais(Context ctx)
    {
        JSONArray array = null;
        List<Jornal> lista = new ArrayList<Jornal>();

        try
        {
            array =  new JSONArray(SocialUtils.getListField(ctx,  CATEGORIA_JORNAIS));

            for(int i = 0; i < array.length(); i++)
            {
                // Newspaper categories are read from each element's "Region" object and built as
                // Jornal rather than Categoria.
                lista.add(new Jornal(array.getJSONObject(i).getJSONObject("Region")));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Returns null both for an empty stored array and when the first element fails to parse.
        if(lista.isEmpty())
            return null;
        else
            return lista;
    }

    //Cria e devolve uma lista de Thumbs
    public static List<Thumb> initListsThumb(Context ctx, String value)
    {
        JSONArray array = null;
        List<Thumb> lista = new ArrayList<Thumb>();

        try
        {
            array =  new JSONArray(SocialUtils.getListField(ctx,  value));

            for(int i = 0; i < array.length(); i++)
            {
                // The key is caller-supplied, for example LIST_THUMBS_REVISTAS,
                // LIST_THUMBS_JORNAIS or LIST_THUMBS_BUSCA.
                Thumb th = new Thumb(array.getJSONObject(i));

                //Adiciona o atributo para diferanciar os thumbs da estante
                if(value.equalsIgnoreCase(LIST_THUMBS_ESTANTE))
                    th.setEstante(true);

                // For any key other than LIST_THUMBS_ESTANTE the thumb is added with its estante
                // flag left as the Thumb constructor set it; the key match ignores case.
                lista.add(th);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Null here means nothing could be shown, either no stored thumbs or a failure on the
        // first element.
        if(lista.isEmpty())
            return null;
        else
            return lista;
    }

    //Cria e devolve uma lista de Thumbs Degustacao
    public static List<Thumb> initListsThumbDegustacao(Context ctx, String value)
    {
        JSONArray array = null;
        List<Thumb> lista = new ArrayList<Thumb>();

        try
        {
            array =  new JSONArray(SocialUtils.getListField(ctx,  value));

            for(int i = 0; i < array.length(); i++)
            {
                // Same as initListsThumb except the key checked is LIST_THUMBS_DEGUSTACAO, and
                // thumbs from that list are the ones given setEstante(true).
                Thumb th = new Thumb(array.getJSONObject(i));

                //Adiciona o atributo para diferanciar os thumbs da estante
                if(value.equalsIgnoreCase(LIST_THUMBS_DEGUSTACAO))
                    th.setEstante(true);

                // Added whether or not the flag was set; only the value passed in decides the
                // flag, not the thumb's own data.
                lista.add(th);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Null-on-empty, as in initListsThumb.
        if(lista.isEmpty())
            return null;
        else
            return lista;
    }

    //Cria e devolve uma lista de Publicidade
    public static List<Publicidade> initListPublicidade(Context ctx)
    {
        JSONArray array = null;
        List<Publicidade> lista = new ArrayList<Publicidade>();

        try
        {
            // Reads LISTA_PUBLICIDADES; unlike the thumb methods this returns an empty list, not
            // null, when nothing parses.
            array =  new JSONArray(SocialUtils.getListField(ctx,  LISTA_PUBLICIDADES));

            for(int i = 0; i < array.length(); i++)
            {
                lista.add(new Publicidade(array.getJSONObject(i)));
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return lista;
    }

    //Cria String de Inteiros
    public static String initListsINTtoString(Context ctx, String value)
    {
        // Returned as the raw stored string; callers that need numbers must parse it themselves.
        String html = SocialUtils.getListField(ctx,  value);

        return html;
    }

}
