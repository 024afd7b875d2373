aboutscreen.cmd.back Atrás
aboutscreen.field.name Nombre:
aboutscreen.field.version Versión:
aboutscreen.softwarename MCU_D cliente DVR móvil
aboutscreen.title Acerca de
aboutscreen.version 1.0
adddeviceform.cmd.back Atrás
adddeviceform.cmd.save Guardar
adddeviceform.error.emptyip ¡La dirección no puede estar vacía!
adddeviceform.error.emptyname ¡El nombre no puede estar vacío!
adddeviceform.error.emptyport Puerto vacío, se usa 
adddeviceform.error.emptyusernameorpwd ¡Usuario y contraseña no pueden estar vacíos!
adddeviceform.error.invalidip ¡La dirección tiene caracteres no válidos!
adddeviceform.error.invalidname ¡El nombre no puede tener saltos de línea!
adddeviceform.error.invalidport ¡El puerto debe ser 1-65535!
adddeviceform.field.deviceip Dirección
adddeviceform.field.devicename Nombre
adddeviceform.field.devicepassword Contraseña
adddeviceform.field.deviceport Puerto
adddeviceform.field.deviceusername Usuario
adddeviceform.field.iap Red
adddeviceform.title Añadir equipo
adddeviceform.warning.adddevicefail ¡No se pudo añadir el equipo!
adddeviceform.warning.adddevicesuccess Equipo añadido.
adddeviceform.warning.devicemax Máximo de equipos: 
app.error Error
app.error.network.interrupt ¡Red interrumpida!
app.warning Aviso
browsescreen.cmd.back Atrás
browsescreen.cmd.beginptz Iniciar PTZ
browsescreen.cmd.down Abajo
browsescreen.cmd.enlarge Ampliar
browsescreen.cmd.left Izquierda
browsescreen.cmd.normal Normal
browsescreen.cmd.preset Preset
browsescreen.cmd.right Derecha
browsescreen.cmd.stopptz Detener PTZ
browsescreen.cmd.up Arriba
browsescreen.cmd.zoomin Acercar
browsescreen.cmd.zoomout Alejar
browsescreen.decoder Iniciando decodificador...
browsescreen.error Error: 
browsescreen.init Iniciando...
browsescreen.load Cargando vídeo...
browsescreen.psdemux Iniciando demultiplexor...
browsescreen.requestVideo Solicitando vídeo...
browsescreen.title En directo
channellist.analoychannel Cámara 
channellist.cmd.browse Ver
channellist.cmd.logout Salir
channellist.emptystr Sin canales
channellist.ipchannel Cámara IP 
channellist.query.result Canales
channellist.title Canales
channellist.warning.realplay ¡Elija un canal!
devicelist.cmd.add Añadir
devicelist.cmd.back Atrás
devicelist.cmd.delete Borrar
devicelist.cmd.edit Editar
devicelist.cmd.login Entrar
devicelist.confirm.delete ¿Borrar este equipo?
devicelist.confirm.delete.no No
devicelist.confirm.delete.yes Sí
devicelist.emptystr Sin equipos
devicelist.error.deletedevice ¡No se pudo borrar el equipo!
devicelist.error.getdevice ¡No se pudieron leer los equipos!
devicelist.query.result Equipos
devicelist.title Equipos
devicelist.warning.delete ¡Elija el equipo a borrar!
devicelist.warning.edit ¡Elija el equipo a editar!
devicelist.warning.login ¡Elija el equipo para entrar!
editdeviceform.cmd.back Atrás
editdeviceform.cmd.save Guardar
editdeviceform.field.deviceip Dirección
editdeviceform.field.devicename Nombre
editdeviceform.field.devicepassword Contraseña
editdeviceform.field.deviceport Puerto
editdeviceform.field.deviceusername Usuario
editdeviceform.field.iap Red
editdeviceform.title Editar equipo
editdeviceform.warning.editdevicefail ¡No se pudo guardar el equipo!
editdeviceform.warning.editdevicesuccess Equipo guardado.
login.error.create ¡No se pudo iniciar la sesión!
login.error.fail Error al entrar
login.error.getconfig Error al leer los canales
login.gauge.content Entrando...
login.gauge.title Entrar
logout.gauge.content Saliendo...
logout.gauge.title Salir
mainwindow.cmd.about Acerca de
mainwindow.cmd.devicelist Equipos
mainwindow.cmd.exit Salir
mainwindow.cmd.help Ayuda
mainwindow.error.create ¡No se pudo abrir la ventana!
mainwindow.ticker Vídeo móvil para su DVR
mainwindow.title MCU_D
presetform.cmd.cancel Cancelar
presetform.cmd.confirm Aceptar
presetform.field.presetpos Número de preset
presetform.invalidpresetpos ¡Número de preset no válido!
presetform.title Preset
sdk.error.create ¡No se pudo crear el SDK!
sdk.error.init ¡Error al iniciar el SDK!
sdk.error.settime ¡Error al fijar el tiempo de conexión!
